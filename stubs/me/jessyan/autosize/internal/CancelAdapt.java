// Stand-in for AndroidAutoSize's CancelAdapt (me.jessyan:autosize is not served by Maven Central):
// the marker a screen implements to keep the system's own density. Nothing scales screens here.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}

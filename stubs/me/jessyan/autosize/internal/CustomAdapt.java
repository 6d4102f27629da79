// Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan:autosize is not served by Maven Central):
// the interface a screen implements to give its own design size. Nothing scales screens here.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}

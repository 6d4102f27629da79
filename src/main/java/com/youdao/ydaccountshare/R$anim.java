/*
 * Holds no members; its private constructor keeps this final class uninstantiable.
 */
package com.youdao.ydaccountshare;

public final class R$anim {
    private R$anim() {
    }
}

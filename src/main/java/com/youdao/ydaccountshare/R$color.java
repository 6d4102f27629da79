/*
 * Declares no members; the private constructor keeps this final class uninstantiable.
 */
package com.youdao.ydaccountshare;

public final class R$color {
    private R$color() {
    }
}

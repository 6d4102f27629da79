/*
 * Declares nothing; its private constructor keeps the final class uninstantiable.
 */
package com.youdao.ydaccountshare;

public final class R$string {
    private R$string() {
    }
}

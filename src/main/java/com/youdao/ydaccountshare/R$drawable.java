/*
 * Holds nothing; its private constructor makes the final class uninstantiable.
 */
package com.youdao.ydaccountshare;

public final class R$drawable {
    private R$drawable() {
    }
}

/*
 * Holds no members; instances cannot be made through its private constructor.
 */
package com.youdao.ydaccountshare;

public final class R$layout {
    private R$layout() {
    }
}

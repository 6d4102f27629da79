/*
 * Holds no members; its private constructor blocks instantiation of this final class.
 */
package com.youdao.ydaccountshare;

public final class R$styleable {
    private R$styleable() {
    }
}

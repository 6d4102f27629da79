/*
 * Empty holder; the private constructor means no instance is ever created.
 */
package com.youdao.ydaccountshare;

public final class R$style {
    private R$style() {
    }
}

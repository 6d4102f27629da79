/*
 * Empty holder class; its private constructor means it is never instantiated.
 */
package com.youdao.ydaccountshare;

public final class R$bool {
    private R$bool() {
    }
}

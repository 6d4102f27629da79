/*
 * Empty final class whose private constructor prevents creating instances.
 */
package com.youdao.ydaccountshare;

public final class R$integer {
    private R$integer() {
    }
}

/*
 * Holds no fields or methods; the private constructor prevents creating instances.
 */
package com.youdao.ydaccountshare;

public final class R$attr {
    private R$attr() {
    }
}

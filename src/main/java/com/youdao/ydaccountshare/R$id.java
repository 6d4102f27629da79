/*
 * No members are declared, and the private constructor blocks instantiation.
 */
package com.youdao.ydaccountshare;

public final class R$id {
    private R$id() {
    }
}

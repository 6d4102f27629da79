/*
 * Empty final class; the private constructor stops any instance from being created.
 */
package com.youdao.ydaccountshare;

public final class R$dimen {
    private R$dimen() {
    }
}

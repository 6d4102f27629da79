/*
 * Empty final class with no members; the private constructor blocks instantiation.
 */
package com.youdao.ydaccountshare;

public final class R$array {
    private R$array() {
    }
}

/*
 * Holds no color ids; the private constructor blocks instantiation.
 */
package com.youdao.library;

public final class R$color {
    private R$color() {
    }
}

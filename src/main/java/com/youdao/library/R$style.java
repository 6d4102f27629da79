/*
 * Holds no style ids; the private constructor blocks instantiation.
 */
package com.youdao.library;

public final class R$style {
    private R$style() {
    }
}

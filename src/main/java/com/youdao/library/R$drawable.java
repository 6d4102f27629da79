/*
 * Holds no drawable ids; the private constructor blocks instantiation.
 */
package com.youdao.library;

public final class R$drawable {
    private R$drawable() {
    }
}

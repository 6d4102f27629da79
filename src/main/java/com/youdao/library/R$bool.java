/*
 * Holds no boolean ids; the private constructor blocks instantiation.
 */
package com.youdao.library;

public final class R$bool {
    private R$bool() {
    }
}

/*
 * Holds no integer ids; the private constructor blocks instantiation.
 */
package com.youdao.library;

public final class R$integer {
    private R$integer() {
    }
}

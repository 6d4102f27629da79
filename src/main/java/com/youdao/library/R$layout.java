/*
 * Holds no layout ids; the private constructor blocks instantiation.
 */
package com.youdao.library;

public final class R$layout {
    private R$layout() {
    }
}

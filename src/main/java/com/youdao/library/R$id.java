/*
 * Holds no view ids; the private constructor blocks instantiation.
 */
package com.youdao.library;

public final class R$id {
    private R$id() {
    }
}

/*
 * Holds no attribute ids; the private constructor blocks instantiation.
 */
package com.youdao.library;

public final class R$attr {
    private R$attr() {
    }
}

/*
 * Holds no string ids; the private constructor blocks instantiation.
 */
package com.youdao.library;

public final class R$string {
    private R$string() {
    }
}

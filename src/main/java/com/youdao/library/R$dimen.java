/*
 * Holds no dimension ids; the private constructor blocks instantiation.
 */
package com.youdao.library;

public final class R$dimen {
    private R$dimen() {
    }
}

/*
 * Holds no animation ids; the private constructor blocks instantiation.
 */
package com.youdao.library;

public final class R$anim {
    private R$anim() {
    }
}

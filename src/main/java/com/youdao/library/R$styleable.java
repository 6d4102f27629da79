/*
 * Exposes one array of attribute ids; the class cannot be instantiated.
 */
package com.youdao.library;

public final class R$styleable {
    public static final int[] attrs = {2130969593, 2130969949};

    private R$styleable() {
    }
}

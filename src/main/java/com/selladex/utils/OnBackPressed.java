/*
 * One-method back-press callback; unlike BaseFragment's hook, it returns nothing.
 */
package com.selladex.utils;

public interface OnBackPressed {
    void onBackPressed();
}

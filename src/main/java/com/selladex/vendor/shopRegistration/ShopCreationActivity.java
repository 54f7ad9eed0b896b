package com.selladex.vendor.shopRegistration;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Only the e-mail check of shop creation, which the edit screen uses.
 */
public class ShopCreationActivity {

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}

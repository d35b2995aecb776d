/*
 * Here create builds no progress dialog, unlike the library's create.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;

/** Stand-in for the KProgressHUD library, which no registry serves; the app never shows it. */
public class KProgressHUD {

    public static KProgressHUD create(Context context) {
        return new KProgressHUD();
    }
}

/*
 * Shows short toasts from the generic error resource, a given string resource, or literal text.
 * Each toast is built on the application context, so it is tied to the application rather than to
 * the caller.
 */
package com.velmetec.LM.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.velmetec.LM.R;

public class ToastUtil {

    public static void showGenericError(Context context) {
        Toast.makeText(
                context.getApplicationContext(),
                context.getString(R.string.error_generic),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * errorStringId must name an existing string resource, or getString throws.
     */
    public static void showError(Context context, @StringRes int errorStringId) {
        Toast.makeText(
                context.getApplicationContext(),
                context.getString(errorStringId),
                Toast.LENGTH_SHORT).show();
    }

    public static void showText(Context context, String text) {
        Toast.makeText(
                context.getApplicationContext(),
                text,
                Toast.LENGTH_SHORT).show();
    }
}

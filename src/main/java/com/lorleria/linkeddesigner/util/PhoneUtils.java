/*
 * Opens the dialer with the number filled in, leaving the user to place the call, or shows a toast
 * when the number is null or blank.
 */
package com.lorleria.linkeddesigner.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtils {
    public static void callPhone(Context context, String phone) {
        if (phone == null || phone.trim().equals("")) {
            DialogHelper.showToast(context, "买家未留电话!");
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phone));
            context.startActivity(intent);
        }
    }
}

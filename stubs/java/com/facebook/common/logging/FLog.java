// Stand-in for Fresco (1.3.0 fails under the SDK 35 host and later versions need native libraries): verbose logging.
package com.facebook.common.logging;

import android.util.Log;

public class FLog {
    public static void v(Class<?> cls, String msg, Object... args) {
        Log.v(cls.getSimpleName(), String.format(msg, args));
    }
}

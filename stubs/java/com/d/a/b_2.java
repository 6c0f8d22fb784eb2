// Stand-in for an unnamed analytics library's page hook (an analytics service), called as it is
// from SupplierMainActivity's onPause (a) and onResume (b); it records nothing.
package com.d.a;

import android.content.Context;

public class b_2 {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}

// Stand-in for Fresco (1.3.0 fails under the SDK 35 host and later versions need native libraries): argument checks.
package com.facebook.common.internal;

public class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}

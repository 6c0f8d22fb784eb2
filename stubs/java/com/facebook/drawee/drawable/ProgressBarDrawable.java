// Stand-in for Fresco (1.3.0 fails under the SDK 35 host and later versions need native libraries): the progress bar shown while loading; a plain grey drawable.
package com.facebook.drawee.drawable;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Flat grey here; Fresco's draws a bar that follows load progress.
 */
public class ProgressBarDrawable extends ColorDrawable {
    public ProgressBarDrawable() {
        super(Color.LTGRAY);
    }
}

/*
 * Setters that let callers change a pull-to-refresh loading header's texts for the pull, release
 * and refreshing states, its drawable and its last-updated label.
 */
package com.lorleria.linkeddesigner.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setLoadingDrawable(Drawable drawable);

    void setLastUpdatedLabel(CharSequence label);
}

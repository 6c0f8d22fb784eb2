// Stand-in for Fresco (1.3.0 fails under the SDK 35 host and later versions need native libraries): told when a controller's image is set,
// has failed or is released.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

/**
 * Lacks Fresco's onSubmit callback.
 */
public interface ControllerListener<INFO> {
    void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

    void onIntermediateImageSet(String id, INFO imageInfo);

    void onIntermediateImageFailed(String id, Throwable throwable);

    void onFailure(String id, Throwable throwable);

    void onRelease(String id);
}

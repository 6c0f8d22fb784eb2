package com.lorleria.linkeddesigner.callback;

import java.io.File;

/**
 * Result of a file job such as compressing an image (util.ImageCompressor).
 */
public interface FileCallback {
    /**
     * Gets the produced file. Failures arrive as text only, without an exception.
     */
    void onSuccess(File file);

    void onFailure(String message);
}

package com.lorleria.linkeddesigner.library.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Turns touch events into a transform matrix for a view that shows an image.
 */
public interface Zoomable {

    void setEnabled(boolean enabled);

    boolean isAtEdge();

    void setImageBounds(RectF imageBounds);

    void setViewBounds(RectF viewBounds);

    boolean onTouch(MotionEvent event);

    void reset();

    Matrix getMatrix();

    float getScale();

    void setMatrixListener(MatrixChangeListener listener);

    /**
     * Called with the matrix each time the implementation changes it.
     */
    interface MatrixChangeListener {
        void onMatrixChanged(Matrix matrix);
    }
}

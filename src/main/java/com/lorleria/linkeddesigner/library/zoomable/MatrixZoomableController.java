/*
 * Turns multi-touch gestures into a transformation matrix for a zoomable view. Touch events reach
 * the gesture detector only while the controller is enabled. The detector calls back into
 * onTransformChange, which rebuilds currentMatrix from the matrix saved when the previous gesture
 * ended. It then applies rotation, scale and pan about the gesture centroid, restores the minimum
 * scale, pulls the mapped image back inside the view bounds and notifies listeners. Image and view
 * bounds must be set before gestures arrive, because the bounds clamp reads them, and disabling
 * the controller returns both matrices to identity.
 */
package com.lorleria.linkeddesigner.library.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.lorleria.linkeddesigner.library.zoomable.gestures.TransformGestureDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Zoomable controller that calculates transformation based on touch events.
 */
public class MatrixZoomableController implements TransformGestureDetector.TransformListener, Zoomable {

    private TransformGestureDetector gestureDetector;
    private List<Zoomable.MatrixChangeListener> listeners = null;
    private boolean active = false;

    // enable/disable different types of transformations
    private boolean rotationEnabled = false;
    private boolean scaleEnabled = true;
    private boolean translationEnabled = true;

    private float minScale = 1f;

    private final RectF viewBounds = new RectF();
    private final RectF imageBounds = new RectF();
    private final RectF tempBounds = new RectF();
    private final Matrix startMatrix = new Matrix();
    private final Matrix currentMatrix = new Matrix();
    private final Matrix scratchMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    /**
     * Returns the new left or top edge for one axis. If the transformed image is smaller than the
     * view it is centred: view 1000 and image 600 give 200. Otherwise the edge is clamped between
     * vSize - ftSize and 0 so no gap shows: with view 1000 and image 1500, an edge at 100 gives 0
     * and an edge at -700 gives -500.
     */
    private float computeTranslation(float ftPos, float ftSize, float vSize) {
        float translation = vSize - ftSize;
        if (translation > 0) {
            translation = translation / 2;
        } else {
            translation = clamp(ftPos, translation, 0);
        }
        return translation;
    }

    /**
     * deltaScale is the ratio that brings the scale back to minScale about the pivot; for example,
     * scale 0.5 with minScale 1 posts a 2x scale.
     */
    private void ensureMinScale(float px, float py) {
        float scale = getScale();
        if (scale < minScale) {
            float deltaScale = minScale / scale;
            currentMatrix.postScale(deltaScale, deltaScale, px, py);
        }
    }

    private float clamp(float value, float min, float max) {
        return Math.min(Math.max(min, value), max);
    }

    private void keepInBounds() {

        // The local name shadows the field so the reusable tempBounds is mapped, leaving the
        // stored unmapped image bounds untouched.
        RectF imageBounds = tempBounds;
        imageBounds.set(this.imageBounds);
        currentMatrix.mapRect(imageBounds);

        float deltaX = computeTranslation(imageBounds.left, imageBounds.width(), viewBounds.width());
        float deltaY = computeTranslation(imageBounds.top, imageBounds.height(), viewBounds.height());

        // The matrix is shifted by the difference between the wanted and actual edges, and only
        // when a shift is actually needed.
        if (deltaX != imageBounds.left || deltaY != imageBounds.top) {
            currentMatrix.postTranslate(deltaX - imageBounds.left, deltaY - imageBounds.top);
            gestureDetector.commit();
        }
    }

    /**
     * Creates new instance of controller.
     */
    public static MatrixZoomableController create() {
        TransformGestureDetector gestureDetector = TransformGestureDetector.create();
        return new MatrixZoomableController(gestureDetector);
    }

    /**
     * Use {@link #create} method instead.
     */
    public MatrixZoomableController(TransformGestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
        // Hands this controller to the detector, which calls the TransformListener methods below.
        this.gestureDetector.onGestureStart(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling resets the gesture state and both matrices, so a newly set image starts
        // unzoomed.
        active = enabled;
        if (!enabled) {
            reset2();
        }
    }

    @Override
    public boolean isAtEdge() {
        // Reports the enabled flag; ZoomableDraweeView checks it so that only the first final
        // image after a disable refreshes bounds and enables zooming.
        return active;
    }

    @Override
    public void setImageBounds(RectF imageBounds) {
        this.imageBounds.set(imageBounds);
    }

    @Override
    public void setViewBounds(RectF viewBounds) {
        this.viewBounds.set(viewBounds);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (active) {
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void onTransformBegin(TransformGestureDetector detector) {

    }

    /**
     * Every callback starts from startMatrix rather than accumulating, so repeated callbacks
     * within one gesture do not compound. Order matters: rotation and scale happen about the
     * centroid, then the minimum scale is restored, then the pan is applied and the bounds clamp
     * runs last.
     */
    @Override
    public void onTransformChange(TransformGestureDetector detector) {
        // reset
        currentMatrix.set(startMatrix);
        // set the transform type to use
        if (rotationEnabled) {
            // The detector's rotation is converted from radians to the degrees that
            // Matrix.postRotate expects.
            float angle = detector.getRotation() * (float) (180 / Math.PI);
            currentMatrix.postRotate(angle, detector.getCentroidX(), detector.getCentroidY());
        }
        if (scaleEnabled) {
            float scaleFactor = detector.getScaleFactor();
            currentMatrix.postScale(scaleFactor, scaleFactor, detector.getCentroidX(), detector.getCentroidY());
        }
        // keep image bigger than view
        ensureMinScale(detector.getCentroidX(), detector.getCentroidY());
        if (translationEnabled) {
            currentMatrix.postTranslate(detector.getSpreadDeltaX(), detector.getSpreadDeltaY());
        }
        // keep image in bounds
        keepInBounds();
        // notify listeners
        if (listeners != null) {
            for (Zoomable.MatrixChangeListener listener : listeners) {
                listener.onMatrixChanged(currentMatrix);
            }
        }
    }

    @Override
    public void onTransformEnd(TransformGestureDetector detector) {
        // Saves the finished transform so the next gesture builds on it.
        startMatrix.set(currentMatrix);
    }

    /**
     * Clears the detector and both matrices; only the disable path calls this, while reset only
     * drops listeners.
     */
    public void reset2() {
        gestureDetector.reset();
        startMatrix.reset();
        currentMatrix.reset();
    }

    @Override
    public void reset() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    @Override
    public Matrix getMatrix() {
        return currentMatrix;
    }

    @Override
    public float getScale() {
        // MSCALE_X equals the zoom factor while no rotation is applied.
        currentMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public void setMatrixListener(Zoomable.MatrixChangeListener listener) {
        // The list is created lazily, and adding the same listener twice is ignored, so each
        // listener gets one callback per change.
        if (listeners == null) {
            listeners = new ArrayList<Zoomable.MatrixChangeListener>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}

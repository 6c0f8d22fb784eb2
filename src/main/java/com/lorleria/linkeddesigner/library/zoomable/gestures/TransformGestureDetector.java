/*
 * Tracks at most two pointers by id and measures their movement against a baseline taken when the
 * set of pointers last changed. onTouchEvent ends the running gesture on each down or pointer up,
 * re-reads the pointers, copies them into the start arrays and begins again; moves update only the
 * current arrays. The getters compare start with current. A listener must be set through
 * onGestureStart before events arrive, because begin, change and end call it directly.
 */
package com.lorleria.linkeddesigner.library.zoomable.gestures;

import android.view.MotionEvent;

/**
 * Follows up to two pointers and reports the move, scale and rotation between where they were
 * when the gesture began and where they are now. A gesture begins whenever the pointers change.
 */
public class TransformGestureDetector {

    public interface TransformListener {
        void onTransformBegin(TransformGestureDetector detector);

        void onTransformChange(TransformGestureDetector detector);

        void onTransformEnd(TransformGestureDetector detector);
    }

    private static final int MAX_POINTERS = 2;

    private TransformListener listener;
    private boolean inProgress;
    private int count;
    /**
     * Slots 0..count-1 of these arrays are in use; slot i holds the start and current position of
     * pointer ids[i].
     */
    private final int[] ids = new int[MAX_POINTERS];
    private final float[] startX = new float[MAX_POINTERS];
    private final float[] startY = new float[MAX_POINTERS];
    private final float[] currentX = new float[MAX_POINTERS];
    private final float[] currentY = new float[MAX_POINTERS];

    public static TransformGestureDetector create() {
        return new TransformGestureDetector();
    }

    /**
     * Sets the listener told of each gesture.
     */
    public void onGestureStart(TransformListener listener) {
        this.listener = listener;
    }

    public void reset() {
        inProgress = false;
        count = 0;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                readPointers(event, -1);
                if (inProgress) {
                    listener.onTransformChange(this);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                end();
                // A lifting pointer is still in the event, so it is left out.
                readPointers(event, event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
                commitPointers();
                begin();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                end();
                // With count cleared, the getters report no move, a scale of 1 and a rotation of 0
                // until the next down.
                count = 0;
                break;
        }
        return true;
    }

    /**
     * Restarts the gesture from where the pointers are now.
     */
    public void commit() {
        if (inProgress) {
            end();
            // The current positions become the new start, so deltas restart from zero without
            // re-reading an event.
            commitPointers();
            begin();
        }
    }

    private void readPointers(MotionEvent event, int skipIndex) {
        if (inProgress) {
            // Keeps each tracked pointer by id while the gesture lasts.
            for (int i = 0; i < count; i++) {
                // A tracked pointer missing from this event keeps its last position.
                int index = event.findPointerIndex(ids[i]);
                if (index >= 0) {
                    currentX[i] = event.getX(index);
                    currentY[i] = event.getY(index);
                }
            }
            return;
        }
        // Between gestures the first two pointers by index are taken afresh: a third finger is
        // ignored, and when one of two lifts only the other is kept.
        count = 0;
        for (int index = 0; index < event.getPointerCount() && count < MAX_POINTERS; index++) {
            if (index != skipIndex) {
                ids[count] = event.getPointerId(index);
                currentX[count] = event.getX(index);
                currentY[count] = event.getY(index);
                count++;
            }
        }
    }

    private void commitPointers() {
        System.arraycopy(currentX, 0, startX, 0, count);
        System.arraycopy(currentY, 0, startY, 0, count);
    }

    private void begin() {
        // A gesture is begun only if at least one pointer remains.
        if (count > 0) {
            inProgress = true;
            listener.onTransformBegin(this);
        }
    }

    private void end() {
        if (inProgress) {
            inProgress = false;
            listener.onTransformEnd(this);
        }
    }

    private static float mean(float[] values, int count) {
        float sum = 0;
        for (int i = 0; i < count; i++) {
            sum += values[i];
        }
        return count > 0 ? sum / count : 0;
    }

    public float getCentroidX() {
        return mean(startX, count);
    }

    public float getCentroidY() {
        return mean(startY, count);
    }

    public float getSpreadDeltaX() {
        // Movement of the mean point: a start of (100,100),(200,100) and a current of
        // (110,100),(230,100) give 170 - 150 = 20.
        return mean(currentX, count) - mean(startX, count);
    }

    public float getSpreadDeltaY() {
        return mean(currentY, count) - mean(startY, count);
    }

    public float getScaleFactor() {
        if (count < 2) {
            return 1;
        }
        float startSpan = (float) Math.hypot(startX[1] - startX[0], startY[1] - startY[0]);
        float currentSpan = (float) Math.hypot(currentX[1] - currentX[0], currentY[1] - currentY[0]);
        // In the same example the span grows from 100 to 120, a factor of 1.2.
        return currentSpan / startSpan;
    }

    public float getRotation() {
        if (count < 2) {
            return 0;
        }
        double startAngle = Math.atan2(startY[1] - startY[0], startX[1] - startX[0]);
        double currentAngle = Math.atan2(currentY[1] - currentY[0], currentX[1] - currentX[0]);
        // Given in radians as the plain difference of the two angles, with no wrapping.
        return (float) (currentAngle - startAngle);
    }
}

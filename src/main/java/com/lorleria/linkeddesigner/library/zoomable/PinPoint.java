package com.lorleria.linkeddesigner.library.zoomable;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A numbered pin placed on an image, kept as fractions of the image's width and height so it stays
 * on the same spot at any size. Kind 2 is a voice note, any other kind a text note, and a pin
 * without a kind is still blank.
 */
public class PinPoint {
    /**
     * Fractions of the image bounds. For example, with left 100 and width 400, x 300 is kept as
     * 0.5.
     */
    private float fractionX;
    private float fractionY;
    private int kind;
    private String content;
    // Where the icon was last drawn, in image coordinates, for hit tests.
    private transient Rect bounds;
    /**
     * Transient fields are left out when the pin is serialized, so they hold only drawing state.
     */
    private transient float offsetX, offsetY;
    private transient int position;

    public float computeX(RectF imageBounds) {
        return imageBounds.left + fractionX * imageBounds.width();
    }

    public float computeY(RectF imageBounds) {
        return imageBounds.top + fractionY * imageBounds.height();
    }

    public void setFractionX(int x, RectF imageBounds) {
        fractionX = (x - imageBounds.left) / imageBounds.width();
    }

    public void setFractionY(int y, RectF imageBounds) {
        fractionY = (y - imageBounds.top) / imageBounds.height();
    }

    public void setBitmapOffset(Bitmap bitmap, float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // The hit box is the icon bitmap's size at the truncated offset.
        bounds = new Rect((int) offsetX, (int) offsetY, (int) offsetX + bitmap.getWidth(), (int) offsetY + bitmap.getHeight());
    }

    public Rect getBounds() {
        return bounds;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public int getKind() {
        return kind;
    }

    public boolean isDefault() {
        // A kind of 0, the int default, means no kind has been set.
        return kind == 0;
    }

    public boolean isValid() {
        return content != null && !content.isEmpty();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

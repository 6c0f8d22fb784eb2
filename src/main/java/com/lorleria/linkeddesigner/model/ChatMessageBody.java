/*
 * Describes chat message content by an id, two file id strings for an image and a painted image,
 * and a list of PinPoint markers. Accessors store and return values directly, and unset fields
 * stay null.
 */
package com.lorleria.linkeddesigner.model;

import com.lorleria.linkeddesigner.library.zoomable.PinPoint;

import java.util.ArrayList;

public class ChatMessageBody {
    private String id;
    private String imageFileId;
    private String paintImageFileId;
    private ArrayList<PinPoint> pinPoints;

    public String getId() {
        return id;
    }

    public String getImageFileId() {
        return imageFileId;
    }

    public String getPaintImageFileId() {
        return paintImageFileId;
    }

    public ArrayList<PinPoint> getPinPoints() {
        return pinPoints;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageFileId(String imageFileId) {
        this.imageFileId = imageFileId;
    }

    public void setPaintImageFileId(String paintImageFileId) {
        this.paintImageFileId = paintImageFileId;
    }

    public void setPinPoints(ArrayList<PinPoint> pinPoints) {
        this.pinPoints = pinPoints;
    }
}

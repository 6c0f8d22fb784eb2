package com.lorleria.linkeddesigner.model;

/**
 * Body of the user review call.
 */
public class CommentModel {
    /**
     * There are no getters, so these fields are only read by serialization into the request.
     */
    private float score;
    private String comment;

    public void setScore(float score) {
        this.score = score;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}

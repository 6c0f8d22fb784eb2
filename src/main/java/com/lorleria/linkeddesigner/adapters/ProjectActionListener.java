/*
 * Receives a submitted note, plus status changes and reasons tied to a row position.
 */
package com.lorleria.linkeddesigner.adapters;

public interface ProjectActionListener {
    void onNoteSubmitted(String noteText);
    void onStatusChanged(String status, int position);
    void onReasonSubmitted(String reason, int position);
}

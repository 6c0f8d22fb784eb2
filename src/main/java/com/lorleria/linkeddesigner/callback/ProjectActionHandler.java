/*
 * Opening a project takes ids, while reopening and reviewing take the row's position.
 */
package com.lorleria.linkeddesigner.callback;

/**
 * Actions on a project row.
 */
public interface ProjectActionHandler {
    void openProjectDetail(String shopId, String projectId);

    void showMessage(String title, String message);

    void reopenProject(int position);

    void reviewProject(int position);
}

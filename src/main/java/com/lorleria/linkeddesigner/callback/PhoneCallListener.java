package com.lorleria.linkeddesigner.callback;

/**
 * Calls the customer of a project or opens the project.
 */
public interface PhoneCallListener {
    void callPhone(String phone);

    /**
     * The project is named by its shop id and project id, not by position.
     */
    void openProjectDetail(String shopId, String projectId);
}

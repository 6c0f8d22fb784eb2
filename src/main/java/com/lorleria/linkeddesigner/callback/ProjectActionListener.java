package com.lorleria.linkeddesigner.callback;

/**
 * Actions on a project row, with calling the customer.
 */
public interface ProjectActionListener {
    void callPhone(String phone);

    void openProjectDetail(String shopId, String projectId);

    void showMessage(String title, String message);

    void reopenProject(int position);

    void reviewProject(int position);
}

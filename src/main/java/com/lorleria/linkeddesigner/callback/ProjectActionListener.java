package com.lorleria.linkeddesigner.callback;

/**
 * Actions on a project row, with calling the customer.
 */
public interface ProjectActionListener extends PhoneCallListener, ProjectActionHandler {
}

/*
 * Groups two NotificationDataModel values, one under project and one under system, behind plain
 * getters and setters with no logic; either may be null until set.
 */
package com.lorleria.linkeddesigner.model;

public class NotificationBigDataModel
{
    private NotificationDataModel project;
    private NotificationDataModel system;

    public NotificationDataModel getProject()
    {
        return this.project;
    }

    public void setProject(NotificationDataModel project)
    {
        this.project = project;
    }

    public NotificationDataModel getSystem()
    {
        return this.system;
    }

    public void setSystem(NotificationDataModel system)
    {
        this.system = system;
    }
}

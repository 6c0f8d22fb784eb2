/*
 * Pairs an integer count with one NotificationModel. The count is stored independently and is not
 * derived from the notification, which stays null until set.
 */
package com.lorleria.linkeddesigner.model;

public class NotificationDataModel
{
    private int count;
    private NotificationModel notification;

    public int getCount()
    {
        return this.count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public NotificationModel getNotification()
    {
        return this.notification;
    }

    public void setNotification(NotificationModel notification)
    {
        this.notification = notification;
    }
}

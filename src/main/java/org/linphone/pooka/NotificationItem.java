/*
 * Holder for one stored notification, its message and url, as built by
 * NotificationDatabase.getNotifications.
 */
package org.linphone.pooka;

public class NotificationItem
{
    String message;
    String url;

    public String getMessage()
    {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

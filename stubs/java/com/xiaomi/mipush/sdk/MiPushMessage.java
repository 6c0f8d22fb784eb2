// Stand-in for the Xiaomi MiPush message: a push message with its content, alias and topic.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String content;
    private String alias;
    private String topic;
    private boolean notified;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Always null here, since nothing sets alias or topic.
     */
    public String getAlias() {
        return alias;
    }

    public String getTopic() {
        return topic;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}

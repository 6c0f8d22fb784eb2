// Stand-in for the Xiaomi MiPush client (a push service that can't be had here): it registers
// nothing remotely and only keeps the topics the app subscribes to.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {
    private static final Set<String> topics = new LinkedHashSet<>();

    /**
     * No register command result ever follows, unlike MiPush.
     */
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static synchronized void subscribe(Context context, String topic, String category) {
        topics.add(topic);
    }

    public static synchronized void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
    }

    public static synchronized List<String> getAllTopic(Context context) {
        return new ArrayList<>(topics);
    }
}

/*
 * Stand-in for the platform's notification service (messages area): the overview answers, as the
 * message centre's two rows, the target's project notifications and then the system ones, each
 * with its unread count and its latest notification. GET /account/notifications lists them through
 * the generic mechanism (types, target, targetId filter); markAsRead marks those of the types read.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.function.Predicate;

import static shopserver.ShopServer.str;

class MessagesActions {
    static void register(ShopServer s) {
        s.on("GET /account/notifications/overview", r -> {
            JsonArray overview = new JsonArray();
            overview.add(entry(s, n -> !"system".equals(str(n, "type")) && r.query.get("target").equals(str(n, "target"))
                    && r.query.get("targetId").equals(str(n, "targetId"))));
            overview.add(entry(s, n -> "system".equals(str(n, "type"))));
            return overview;
        });
        s.on("PUT /account/notifications/markAsRead", r -> {
            JsonArray marked = new JsonArray();
            for (JsonObject notification : s.list("notifications")) {
                if (Arrays.asList(r.query.get("types").split(",")).contains(str(notification, "type"))) {
                    notification.addProperty("read", true);
                    marked.add(notification);
                }
            }
            return marked;
        });
    }

    /** NotificationDataModel {count, notification}. */
    static JsonObject entry(ShopServer s, Predicate<JsonObject> which) {
        JsonObject entry = new JsonObject();
        int unread = 0;
        for (JsonObject notification : s.list("notifications")) {
            if (which.test(notification)) {
                unread += notification.has("read") && notification.get("read").getAsBoolean() ? 0 : 1;
                entry.add("notification", notification);
            }
        }
        entry.addProperty("count", unread);
        return entry;
    }
}

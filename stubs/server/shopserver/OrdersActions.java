/*
 * Stand-in for the platform's order service (orders area): the search filters the order lists
 * send, the party A user of an order, the supplier's review of that user, and the order state
 * actions (pause, resume, overdue resume, request close, cancel, send a presale order, quote a
 * speed presale order), each allowed only in the states the app offers it in. Presale orders are
 * read, quoted and rejected in NodesActions.
 * States: -100 to be quoted, -5 quote refused, -4 quoted and sent, -3 presale cancelled, -8
 * rejected, 0 in progress, 1 finished, 2 paused, 3 cancelled, 4 ended early. An order's nodes
 * are its projectStateNodes; nodes of type "startable" and "endable" frame the others.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

import static shopserver.NodesActions.node;
import static shopserver.NodesActions.order;
import static shopserver.ShopServer.now;
import static shopserver.ShopServer.str;

class OrdersActions {
    static void register(ShopServer s) {
        for (String field : new String[]{"name", "sku", "partyAUserName"}) {
            s.filters.put(field, (item, value) -> str(item, field) != null && str(item, field).contains(value));
        }
        // "yyyyMMdd-yyyyMMdd", either side may be empty; both ends count
        s.filters.put("startDate", (item, value) -> within(str(item, "startDate"), value));
        s.filters.put("createDate", (item, value) -> within(str(item, "createTimestamp"), value));

        s.on("GET /shops/{shopId}/projects/{id}/partya/userInfo", r -> s.item("users", str(order(s, r), "partyAUserId")));
        // CommentModel {score, comment}
        s.on("POST /shops/{shopId}/projects/{id}/userDealReview", r -> {
            JsonObject project = inState(order(s, r), 1, 4);
            if (project.has("userDealReviewId")) {
                throw new ShopServer.Fail(400, "已评价!");
            }
            JsonObject review = r.obj();
            review.addProperty("id", s.next());
            review.addProperty("createTimestamp", now());
            project.add("userDealReview", review);
            project.add("userDealReviewId", review.get("id"));
            return review;
        });
        // MessageBody {message}
        s.on("POST /shops/{shopId}/projects/{id}/pause", r -> change(s, inState(order(s, r), 0), 2, "projectPaused", r.obj()));
        s.on("POST /shops/{shopId}/projects/{id}/resume", r -> {
            JsonObject project = inState(order(s, r), 2);
            if (deadline(project).compareTo(now()) < 0) {
                throw new ShopServer.Fail(400, "项目已过期,请设置新的结束日期!");
            }
            return change(s, project, 0, "projectResumed", null);
        });
        // MessageDateBody {extraAgreementEndDate}
        s.on("POST /shops/{shopId}/projects/{id}/overdueResume", r -> {
            JsonObject project = inState(order(s, r), 2);
            String date = str(r.obj(), "extraAgreementEndDate");
            if (date == null || date.compareTo(now()) <= 0) {
                throw new ShopServer.Fail(400, "结束日期必须晚于现在!");
            }
            project.addProperty("extraAgreementEndDate", date);
            return change(s, project, 0, "projectResumed", null);
        });
        s.on("POST /shops/{shopId}/projects/{id}/requestClose", r -> {
            JsonObject project = inState(order(s, r), 0, 2);
            if ("projectClosed".equals(str(project, "confirmId")) && project.get("confirmState").getAsInt() != 0) {
                throw new ShopServer.Fail(400, "已申请结束订单!");
            }
            project.addProperty("confirmState", -1);
            return change(s, project, project.get("state").getAsInt(), "projectClosed", r.obj());
        });
        // a presale order is cancelled before it is sent, an order in progress before its start node is confirmed
        s.on("POST /shops/{shopId}/projects/{id}/cancel", r -> {
            JsonObject project = inState(order(s, r), -100, -5, 0);
            if (project.get("state").getAsInt() < 0) {
                return change(s, project, -3, "projectCanceled", r.obj());
            }
            if (started(project)) {
                throw new ShopServer.Fail(400, "订单已开始,不能取消!");
            }
            return change(s, project, 3, "projectCanceled", r.obj());
        });
        // the quoted order with its nodes goes to the customer
        s.on("POST /shops/{shopId}/presaleOrders/{id}/sendProject", r -> {
            JsonObject project = inState(order(s, r), -100, -5);
            if (!has(project, "startable") || !has(project, "endable")) {
                throw new ShopServer.Fail(400, "请先设置订单节点!");
            }
            return change(s, project, -4, "presaleOrderSent", null);
        });
        // NewProjectModel of a speed presale order with the quote; the order gets its start and end nodes
        s.on("PUT /shops/{shopId}/fastPresaleOrders/{id}/quote", r -> {
            JsonObject project = inState(order(s, r), -100, -5);
            if (project.get("orderType").getAsInt() != 1) {
                throw new ShopServer.Fail(400, "不是极速订单!");
            }
            s.merge(project, ShopServer.picked(r.obj(), "name", "endDate", "totalQuantity", "unitPrice", "priceRatio", "totalPrice",
                    "quotation", "stringItems", "supplierNotes"));
            project.add("adjustedPrice", project.get("totalPrice"));
            if (!has(project, "startable")) {
                JsonArray nodes = new JsonArray();
                nodes.add(node(s, "startable", "项目开始", now(), 0));
                nodes.add(node(s, "endable", "项目结束", str(project, "endDate"), project.get("totalPrice").getAsInt()));
                project.add("projectStateNodes", nodes);
            }
            return project;
        });
    }

    static JsonObject inState(JsonObject project, Integer... states) {
        if (!Arrays.asList(states).contains(project.get("state").getAsInt())) {
            throw new ShopServer.Fail(400, "订单状态不允许此操作!");
        }
        return project;
    }

    /** Moves the order to the state; the message, when given, is the reason the screens show. */
    static JsonObject change(ShopServer s, JsonObject project, int state, String confirmId, JsonObject message) {
        JsonObject changes = new JsonObject();
        changes.addProperty("state", state);
        changes.addProperty("confirmId", confirmId);
        project.remove("confirmMessage");
        if (message != null) {
            changes.add("confirmMessage", message.get("message"));
        }
        return s.merge(project, changes);
    }

    /** The start node is confirmed. */
    static boolean started(JsonObject project) {
        for (JsonElement node : project.getAsJsonArray("projectStateNodes")) {
            if ("startable".equals(str(node.getAsJsonObject(), "type"))) {
                return node.getAsJsonObject().get("state").getAsInt() == 1;
            }
        }
        return false;
    }

    static boolean has(JsonObject project, String type) {
        for (JsonElement node : project.getAsJsonArray("projectStateNodes")) {
            if (type.equals(str(node.getAsJsonObject(), "type"))) {
                return true;
            }
        }
        return false;
    }

    /** The end the order runs to: the changed end date when there is one. */
    static String deadline(JsonObject project) {
        return str(project, "extraAgreementEndDate") != null ? str(project, "extraAgreementEndDate") : str(project, "endDate");
    }

    static boolean within(String date, String range) {
        if (date == null) {
            return false;
        }
        String day = date.substring(0, 10).replace("-", "");
        String[] ends = range.split("-", -1);
        return (ends[0].isEmpty() || day.compareTo(ends[0]) >= 0) && (ends.length < 2 || ends[1].isEmpty() || day.compareTo(ends[1]) <= 0);
    }
}

/*
 * Stand-in for the platform's presale order and order node service (nodes area).
 * A presale order is one of the shop's orders in a negative state: the shop quotes it (-100 to be
 * quoted, -5 quote refused) with the requirement and work items it edited, which gives the order
 * its price, its quantity and, the first time, its start and end nodes; or it rejects it (-8).
 * An order's timeline is its projectStateNodes, framed by a "startable" and an "endable" node. The
 * end node holds the part of the price that no other payment node takes: a payment node's amount
 * comes out of it and goes back when the node shrinks or is deleted; a change (extraAgreementable)
 * may lower the price by at most the end node's amount. Asking to confirm a node marks it done (0)
 * for the customer to confirm.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static shopserver.OrdersActions.inState;
import static shopserver.ShopServer.now;
import static shopserver.ShopServer.str;

class NodesActions {
    static void register(ShopServer s) {
        s.on("GET /shops/{shopId}/presaleOrders/{id}", r -> order(s, r));
        // NewProjectModel: the order with the shop's requirement and work items
        s.on("PUT /shops/{shopId}/presaleOrders/{id}/quote", r -> {
            JsonObject order = inState(order(s, r), -100, -5), quote = r.obj();
            for (String field : new String[]{"id", "state", "shopId", "projectStateNodes"}) {
                quote.remove(field);
            }
            int price = 0, quantity = 0;
            for (JsonElement item : quote.getAsJsonArray("items")) {
                price += item.getAsJsonObject().get("totalPrice").getAsInt();
                quantity += item.getAsJsonObject().get("quantity").getAsInt();
            }
            quote.addProperty("totalPrice", price);
            quote.addProperty("quotation", price);
            quote.addProperty("adjustedPrice", price);
            quote.addProperty("totalQuantity", quantity);
            JsonArray nodes = order.getAsJsonArray("projectStateNodes");
            if (nodes.size() == 0) {
                nodes.add(node(s, "startable", "项目开始", str(order, "startDate"), 0));
                nodes.add(node(s, "endable", "项目结束", str(order, "endDate"), price));
            } else {
                int others = 0;
                for (JsonElement node : nodes) {
                    others += amount(node.getAsJsonObject());
                }
                JsonObject end = end(nodes);
                end.addProperty("paymentAmount", price - others + amount(end));
            }
            return s.merge(order, quote);
        });
        // MessageBody {message}: the reason the lists show
        s.on("PUT /shops/{shopId}/presaleOrders/{id}/reject", r -> {
            JsonObject changes = new JsonObject();
            changes.addProperty("state", -8);
            changes.addProperty("confirmId", "presaleOrderRejected");
            changes.add("confirmMessage", r.obj().get("message"));
            return s.merge(inState(order(s, r), -100, -5), changes);
        });
        // TempProjectStateNode {name, paymentAmount, endDate, notes}, placed by its date
        s.on("POST /shops/{shopId}/projects/{id}/stateNodes/payable", r -> {
            JsonArray nodes = order(s, r).getAsJsonArray("projectStateNodes");
            JsonObject node = created(s, r.obj(), "payable");
            pay(end(nodes), amount(node));
            int at = 1;
            while (at < nodes.size() - 1 && str(nodes.get(at).getAsJsonObject(), "endDate").compareTo(str(node, "endDate")) <= 0) {
                at++;
            }
            insert(nodes, at, node);
            return node;
        });
        // TempExtraNode {name, extraPrice, extraAgreementEndDate, extraAgreementDetails}, before the end node
        s.on("POST /shops/{shopId}/projects/{id}/stateNodes/extraAgreementable", r -> {
            JsonArray nodes = order(s, r).getAsJsonArray("projectStateNodes");
            JsonObject node = created(s, r.obj(), "extraAgreementable");
            floor(end(nodes), node);
            insert(nodes, nodes.size() - 1, node);
            return node;
        });
        // TempProjectStateNode of a payment, start or end node; TempExtraNode of a change
        s.on("PUT /shops/{shopId}/projects/{id}/stateNodes/{nodeId}", r -> {
            JsonArray nodes = order(s, r).getAsJsonArray("projectStateNodes");
            JsonObject node = find(nodes, r.vars.get("nodeId")), end = end(nodes), changes = r.obj();
            if (node != end && changes.has("paymentAmount")) {
                pay(end, amount(changes) - amount(node));
            }
            if (changes.has("extraPrice")) {
                floor(end, changes);
            }
            return s.merge(node, changes);
        });
        s.on("DELETE /shops/{shopId}/projects/{id}/stateNodes/{nodeId}", r -> {
            JsonArray nodes = order(s, r).getAsJsonArray("projectStateNodes");
            JsonObject node = find(nodes, r.vars.get("nodeId"));
            if ("startable".equals(str(node, "type")) || node == end(nodes)) {
                throw new ShopServer.Fail(400, "起止节点不可删除!");
            }
            pay(end(nodes), -amount(node));
            nodes.remove(node);
            return node;
        });
        s.on("POST /shops/{shopId}/projects/{id}/stateNodes/{nodeId}/requestConfirm", r -> {
            JsonObject changes = new JsonObject();
            changes.addProperty("state", 0);
            changes.addProperty("requestTimestamp", now());
            return s.merge(find(order(s, r).getAsJsonArray("projectStateNodes"), r.vars.get("nodeId")), changes);
        });
    }

    /** The order (or presale order) of the path's shop, else 404. */
    static JsonObject order(ShopServer s, ShopServer.Req r) {
        return s.shopItem("projects", r.vars.get("shopId"), r.vars.get("id"));
    }

    static JsonObject node(ShopServer s, String type, String name, String date, int amount) {
        JsonObject node = new JsonObject();
        node.addProperty("name", name);
        node.addProperty("startDate", date);
        node.addProperty("endDate", date);
        node.addProperty("paymentAmount", amount);
        return created(s, node, type);
    }

    static JsonObject created(ShopServer s, JsonObject node, String type) {
        node.addProperty("id", s.next());
        node.addProperty("type", type);
        node.addProperty("state", -1);
        node.addProperty("createTimestamp", now());
        return node;
    }

    static JsonObject find(JsonArray nodes, String id) {
        for (JsonElement node : nodes) {
            if (id.equals(str(node.getAsJsonObject(), "id"))) {
                return node.getAsJsonObject();
            }
        }
        throw new ShopServer.Fail(404, "没有找到: stateNodes/" + id);
    }

    static JsonObject end(JsonArray nodes) {
        return nodes.get(nodes.size() - 1).getAsJsonObject();
    }

    static int amount(JsonObject node) {
        return node.has("paymentAmount") ? node.get("paymentAmount").getAsInt() : 0;
    }

    /** Takes the amount (back, when negative) from the end node. */
    static void pay(JsonObject end, int amount) {
        if (amount > amount(end)) {
            throw new ShopServer.Fail(400, "费用已超过最大限额!");
        }
        end.addProperty("paymentAmount", amount(end) - amount);
    }

    static void floor(JsonObject end, JsonObject change) {
        if (change.get("extraPrice").getAsInt() < -amount(end)) {
            throw new ShopServer.Fail(400, "费用不可小于最小限定!");
        }
    }

    static void insert(JsonArray nodes, int at, JsonObject node) {
        JsonArray after = new JsonArray();
        while (nodes.size() > at) {
            after.add(nodes.remove(at));
        }
        nodes.add(node);
        nodes.addAll(after);
    }
}

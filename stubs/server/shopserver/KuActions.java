/*
 * Stand-in for the platform's resource library service (Ku area): a shop's material items are
 * counted as ShopActions counts the platform's, created in lists under a shop, read with their
 * shop's name and logo, and edited through the fields the edit screen sends (counters stay the
 * server's). attachmentIds name uploaded files, which the item then carries as its attachments.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static shopserver.ShopServer.str;

class KuActions {
    static final String[] EDITABLE = {"name", "businessId", "subBusinessId", "sourceFormat", "parameters", "imageUrl", "attachmentIds"};

    static void register(ShopServer s) {
        s.on("GET /shops/{shopId}/materials/stocktaking", r -> ShopActions.stocktaking(s, r.vars.get("shopId")));
        s.on("POST /shops/{shopId}/materialItems", r -> {
            JsonObject shop = s.item("shops", r.vars.get("shopId"));
            JsonArray created = new JsonArray();
            for (JsonElement body : r.body.getAsJsonArray()) {
                JsonObject item = attachments(s, body.getAsJsonObject());
                if (!item.has("attachments")) {
                    item.add("attachments", new JsonArray());
                }
                item.add("shopId", shop.get("id"));
                item.addProperty("ownerId", ShopServer.ownerOf(r.account));
                created.add(s.create("materialItems", item));
            }
            return created;
        });
        s.on("GET /materialItems/{id}", r -> {
            JsonObject item = s.item("materialItems", r.vars.get("id")).deepCopy();
            JsonObject shop = s.item("shops", str(item, "shopId"));
            item.add("shopName", shop.get("name"));
            item.add("shopLogoUrl", shop.get("logoUrl"));
            return item;
        });
        s.on("PUT /shops/{shopId}/materialItems/{id}", r -> {
            JsonObject item = s.shopItem("materialItems", r.vars.get("shopId"), r.vars.get("id"));
            return s.merge(item, attachments(s, ShopServer.picked(r.obj(), EDITABLE)));
        });
    }

    /** Turns attachmentIds into the attachments (FileInfo) of those uploaded files. */
    static JsonObject attachments(ShopServer s, JsonObject item) {
        if (item.has("attachmentIds")) {
            JsonArray attachments = new JsonArray();
            for (JsonElement id : item.getAsJsonArray("attachmentIds")) {
                JsonObject upload = s.uploads.get(id.getAsString());
                if (upload == null) {
                    throw new ShopServer.Fail(400, "附件不存在: " + id.getAsString());
                }
                attachments.add(upload);
            }
            item.add("attachments", attachments);
        }
        return item;
    }
}

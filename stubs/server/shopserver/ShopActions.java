/*
 * Stand-in for the platform's shop service (shop area): the platform resource library's counts by
 * material type, and taking a shop's works on or off the shelf.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import static shopserver.ShopServer.str;

class ShopActions {
    static void register(ShopServer s) {
        s.on("GET /shops/materials/stocktaking", r -> stocktaking(s, null));
        // The shop's works with the ids in the body go on sale (publish) or off it (unPublish).
        s.on("PUT /shops/{shopId}/libraryItems/publish", r -> shelve(s, r, true));
        s.on("PUT /shops/{shopId}/libraryItems/unPublish", r -> shelve(s, r, false));
    }

    /** [WareHouseModel {materialType, count, pageView, categories: [CountModel {categoryId, count}]}] of the shop's items, or of all shops (shopId null). */
    static Collection<JsonObject> stocktaking(ShopServer s, String shopId) {
        Map<String, JsonObject> types = new LinkedHashMap<>();
        for (JsonObject item : s.list("materialItems")) {
            if (shopId != null && !shopId.equals(str(item, "shopId"))) {
                continue;
            }
            JsonObject type = types.computeIfAbsent(str(item, "materialType"), t -> {
                JsonObject model = new JsonObject();
                model.addProperty("materialType", t);
                model.addProperty("count", 0);
                model.addProperty("pageView", 0);
                model.add("categories", new JsonArray());
                return model;
            });
            type.addProperty("count", type.get("count").getAsInt() + 1);
            type.addProperty("pageView", type.get("pageView").getAsInt() + (item.has("pageView") ? item.get("pageView").getAsInt() : 0));
            JsonObject category = null;
            for (JsonElement c : type.getAsJsonArray("categories")) {
                if (c.getAsJsonObject().get("categoryId").equals(item.get("categoryId"))) {
                    category = c.getAsJsonObject();
                }
            }
            if (category == null) {
                category = new JsonObject();
                category.add("categoryId", item.get("categoryId"));
                category.addProperty("count", 0);
                type.getAsJsonArray("categories").add(category);
            }
            category.addProperty("count", category.get("count").getAsInt() + 1);
        }
        return types.values();
    }

    static JsonArray shelve(ShopServer s, ShopServer.Req r, boolean enabled) {
        JsonArray changed = new JsonArray();
        JsonObject changes = new JsonObject();
        changes.addProperty("enabled", enabled);
        if (enabled) {
            changes.addProperty("enabledTimestamp", ShopServer.now());
        }
        for (JsonElement id : r.body.getAsJsonArray()) {
            changed.add(s.merge(s.shopItem("libraryItems", r.vars.get("shopId"), id.getAsString()), changes));
        }
        return changed;
    }
}

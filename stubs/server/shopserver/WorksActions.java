/*
 * Stand-in for the platform's works library service (works area): a shop's works (libraryItems)
 * are counted per business type (stocktaking), filtered by a price range or a project city, posted in lists under a business type ("other" =
 * uncategorised images) with the shop's category and name, answered with the shop's name, and
 * edited through the fields the edit screens send (a days of 0 is "not sent", as the screens
 * send it; counters stay the server's). A videoId names an uploaded file, which the work then
 * carries as its video; an empty videoId removes it. Publishing and taking down by id lists are
 * ShopActions' routes (they come first).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static shopserver.ShopServer.str;

class WorksActions {
    static final String[] EDITABLE = {"name", "businessId", "subBusinessId", "purpose", "parameters", "refUrl", "workType",
            "orderType", "projectLocation", "days", "price", "upperPrice", "enabled", "imageUrl", "imageUrls", "quantity", "videoId"};

    static void register(ShopServer s) {
        // The filter panel's price range "lowest-highest" (fen) and city (a name without 市)
        s.filters.put("price", (item, range) -> item.has("price")
                && item.get("price").getAsDouble() >= Double.parseDouble(range.split("-")[0])
                && item.get("price").getAsDouble() <= Double.parseDouble(range.split("-")[1]));
        s.filters.put("projectLocationCity", (item, city) -> item.has("projectLocation")
                && String.valueOf(str(item.getAsJsonObject("projectLocation"), "city")).startsWith(city));
        // [StocktakingModel {businessId, count}]
        s.on("GET /shops/{shopId}/libraries/stocktaking", r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject item : s.list("libraryItems")) {
                if (r.vars.get("shopId").equals(str(item, "shopId"))) {
                    counts.merge(str(item, "businessId"), 1, Integer::sum);
                }
            }
            JsonArray answer = new JsonArray();
            counts.forEach((businessId, count) -> {
                JsonObject stocktaking = new JsonObject();
                stocktaking.addProperty("businessId", businessId);
                stocktaking.addProperty("count", count);
                answer.add(stocktaking);
            });
            return answer;
        });
        s.on("POST /shops/{shopId}/libraries/{businessId}/items", r -> {
            JsonObject shop = s.item("shops", r.vars.get("shopId"));
            JsonArray created = new JsonArray();
            for (JsonElement body : r.body.getAsJsonArray()) {
                JsonObject item = video(r, body.getAsJsonObject());
                item.add("shopId", shop.get("id"));
                item.add("shopName", shop.get("name"));
                item.add("categoryId", shop.get("categoryId"));
                item.addProperty("businessId", r.vars.get("businessId"));
                item.addProperty("ownerId", ShopServer.ownerOf(r.account));
                created.add(s.create("libraryItems", s.typeNames(item)));
            }
            return created;
        });
        // The platform-wide search lists published works only; the shop's own search lists all.
        s.on("GET /search/libraryItems", r -> {
            r.query.put("enabled", "true");
            return s.page(r, s.list("libraryItems"));
        });
        s.on("GET /shops/{shopId}/libraryItems/{id}", r -> {
            JsonObject item = s.shopItem("libraryItems", r.vars.get("shopId"), r.vars.get("id")).deepCopy();
            item.add("shopName", s.item("shops", r.vars.get("shopId")).get("name"));
            return item;
        });
        s.on("PUT /shops/{shopId}/libraryItems/{id}", r -> {
            JsonObject changes = ShopServer.picked(r.obj(), EDITABLE);
            if (changes.has("days") && changes.get("days").getAsInt() == 0) {
                changes.remove("days");
            }
            boolean noVideo = "".equals(str(changes, "videoId"));
            JsonObject item = s.typeNames(s.merge(s.shopItem("libraryItems", r.vars.get("shopId"), r.vars.get("id")), video(r, changes)));
            if (noVideo) {
                item.remove("video");
            }
            return item;
        });
    }

    /** Turns a videoId into the video (FileInfo) of that uploaded file; an empty one leaves no video. */
    static JsonObject video(ShopServer.Req r, JsonObject item) {
        String videoId = str(item, "videoId");
        if (videoId != null) {
            item.remove("videoId");
            if (!videoId.isEmpty()) {
                item.add("video", ShopServer.fileInfo(videoId, videoId, r.base + "files/" + videoId));
            }
        }
        return item;
    }
}

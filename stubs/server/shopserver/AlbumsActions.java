/*
 * Stand-in for the platform's album service (albums area). Shop albums: listed per shop (state -1
 * = any state), answered with their shop's name and works (shortItems, from their itemIds),
 * created, edited (state 1 publishes), unpublished, deleted, and their works removed. Personalised
 * albums: each account lists, creates (with its shop's name), edits and deletes its own. An
 * album's itemCount follows its works.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AlbumsActions {
    /** What an edit of a personalised album may change. */
    static final String[] PERSONAL_FIELDS = {"name", "description", "businessId", "coverUrl", "items"};

    static void register(ShopServer s) {
        s.on("GET /shops/{shopId}/shopAlbums", r -> {
            if ("-1".equals(r.query.get("state"))) {
                r.query.remove("state");
            }
            r.query.put("shopId", r.vars.get("shopId"));
            return s.page(r, s.list("shopAlbums"));
        });
        s.on("GET /shops/{shopId}/shopAlbums/{id}", r -> {
            JsonObject album = s.item("shopAlbums", r.vars.get("id")).deepCopy();
            JsonArray items = new JsonArray();
            for (JsonElement id : album.getAsJsonArray("itemIds")) {
                items.add(s.item("libraryItems", id.getAsString()));
            }
            album.add("shortItems", items);
            album.addProperty("shopName", ShopServer.str(s.item("shops", r.vars.get("shopId")), "name"));
            return album;
        });
        s.on("POST /shops/{shopId}/shopAlbums", r -> {
            JsonObject album = r.obj();
            album.addProperty("shopId", r.vars.get("shopId"));
            album.addProperty("ownerId", ShopServer.ownerOf(r.account));
            return s.create("shopAlbums", s.typeNames(counted(published(album), "itemIds")));
        });
        s.on("PUT /shops/{shopId}/shopAlbums/{id}", r ->
                counted(s.typeNames(s.merge(s.item("shopAlbums", r.vars.get("id")), published(r.obj()))), "itemIds"));
        s.on("PUT /shops/{shopId}/shopAlbums/{id}/unPublish", r -> {
            JsonObject changes = new JsonObject();
            changes.addProperty("state", 0);
            return s.merge(s.item("shopAlbums", r.vars.get("id")), changes);
        });
        s.on("DELETE /shops/{shopId}/shopAlbums/{id}/items", r -> {
            JsonObject album = s.item("shopAlbums", r.vars.get("id"));
            JsonArray kept = new JsonArray();
            for (JsonElement id : album.getAsJsonArray("itemIds")) {
                if (!r.body.getAsJsonArray().contains(id)) {
                    kept.add(id);
                }
            }
            JsonObject changes = new JsonObject();
            changes.add("itemIds", kept);
            return counted(s.merge(album, changes), "itemIds");
        });
        s.on("GET /libraries/personalizeAlbums", r -> {
            r.query.put("ownerId", ShopServer.ownerOf(r.account));
            return s.page(r, s.list("personalizeAlbums"));
        });
        s.on("POST /libraries/personalizeAlbums", r -> {
            JsonObject album = r.obj();
            album.addProperty("ownerId", ShopServer.ownerOf(r.account));
            album.addProperty("shopName", ShopServer.str(s.item("shops", ShopServer.str(album, "shopId")), "name"));
            return s.create("personalizeAlbums", counted(album, "items"));
        });
        s.on("PUT /libraries/personalizeAlbums/{id}", r ->
                counted(s.merge(s.item("personalizeAlbums", r.vars.get("id")), ShopServer.picked(r.obj(), PERSONAL_FIELDS)), "items"));
    }

    /** Sets the album's itemCount from its list of works (none when it has no list). */
    static JsonObject counted(JsonObject album, String works) {
        if (!album.has(works)) {
            album.add(works, new JsonArray());
        }
        album.addProperty("itemCount", album.getAsJsonArray(works).size());
        return album;
    }

    /** Stamps a shop album that is saved as published (state 1). */
    static JsonObject published(JsonObject album) {
        if (album.get("state").getAsInt() == 1) {
            album.addProperty("publishedTimestamp", ShopServer.now());
        }
        return album;
    }
}

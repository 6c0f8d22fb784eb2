/*
 * Stand-in for the platform's album service (albums area): a shop album is answered with its
 * works (shortItems, from its itemIds).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AlbumsActions {
    static void register(ShopServer s) {
        s.on("GET /shops/{shopId}/shopAlbums/{id}", r -> {
            JsonObject album = s.item("shopAlbums", r.vars.get("id")).deepCopy();
            JsonArray items = new JsonArray();
            for (JsonElement id : album.getAsJsonArray("itemIds")) {
                items.add(s.item("libraryItems", id.getAsString()));
            }
            album.add("shortItems", items);
            return album;
        });
    }
}

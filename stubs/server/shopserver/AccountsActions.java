/*
 * Stand-in for the platform's sub-account service (accounts area): a supplier's bypass accounts
 * with their shop permissions, and the permissions each role (level 1 经理, level 2 普通员工) may
 * get (seed.json "bypassPermissions"). As the app's screens allow, only the supplier or a bypass
 * account with create_bypassAccount or manage_bypassAccount on a shop sees sub-accounts of those
 * shops; creating needs create_bypassAccount on every shop given; updating needs
 * manage_bypassAccount on one of the account's shops and on each shop whose permissions change.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import static shopserver.ShopServer.ownerOf;
import static shopserver.ShopServer.str;

class AccountsActions {
    static final String CREATE = "create_bypassAccount", MANAGE = "manage_bypassAccount";

    static void register(ShopServer s) {
        // PermissionsAllModel {level1, level2}: FieldValueModel lists {label, value, default}
        s.on("GET /supplier/bypassAccounts/permissions", r -> {
            JsonObject answer = new JsonObject();
            for (JsonObject level : s.list("bypassPermissions")) {
                answer.add(str(level, "id"), level.get("values"));
            }
            return answer;
        });
        // AccountsContent: the sub-accounts on the login's shops, by keywords (username, mobile, name) and shopIds
        s.on("GET /supplier/bypassAccounts", r -> {
            Set<String> shops = shopsWith(s, r.account, CREATE);
            shops.addAll(shopsWith(s, r.account, MANAGE));
            if (shops.isEmpty()) {
                throw new ShopServer.Fail(403, "您没有该功能权限!");
            }
            String keywords = r.query.remove("keywords"), asked = r.query.remove("shopIds");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject account : s.list("accounts")) {
                Set<String> own = permissionsByShop(account).keySet();
                if ("bypass".equals(str(account, "type")) && ownerOf(r.account).equals(str(account, "ownerId"))
                        && !Collections.disjoint(own, shops) && (asked == null || !Collections.disjoint(own, Arrays.asList(asked.split(","))))
                        && (keywords == null || Arrays.stream(new String[]{"username", "mobile", "name"})
                        .anyMatch(field -> str(account, field) != null && str(account, field).contains(keywords)))) {
                    hits.add(s.accountView(account));
                }
            }
            return s.page(r, hits);
        });
        // ByPassAccountModel {username, mobile, password, level, shopPermissions [{shopId, permissions}]}
        s.on("POST /supplier/bypassAccounts", r -> {
            JsonObject form = r.obj();
            Set<String> allowed = shopsWith(s, r.account, CREATE);
            if (allowed.isEmpty() || !allowed.containsAll(permissionsByShop(form).keySet())) {
                throw new ShopServer.Fail(403, "您没有该功能权限!");
            }
            if (s.find("accounts", "username", str(form, "username")) != null) {
                throw new ShopServer.Fail(400, "该账号已存在!");
            }
            JsonObject owner = s.item("accounts", ownerOf(r.account));
            form.addProperty("type", "bypass");
            form.add("ownerId", owner.get("id"));
            form.add("ownerName", owner.get("name"));
            form.add("ownerCompanyName", owner.get("companyName"));
            return s.accountView(s.create("accounts", withIds(s, form)));
        });
        // ByPassAccountModel without username; a left-out password stays
        s.on("PUT /supplier/bypassAccounts/{id}", r -> {
            JsonObject account = s.item("accounts", r.vars.get("id"));
            Set<String> managed = shopsWith(s, r.account, MANAGE);
            Map<String, JsonElement> before = permissionsByShop(account), after = permissionsByShop(r.obj());
            Set<String> changed = new HashSet<>(before.keySet());
            changed.addAll(after.keySet());
            changed.removeIf(shop -> Objects.equals(before.get(shop), after.get(shop)));
            if (!ownerOf(r.account).equals(str(account, "ownerId")) || Collections.disjoint(managed, before.keySet())
                    || !managed.containsAll(changed)) {
                throw new ShopServer.Fail(403, "您没有该功能权限!");
            }
            return s.accountView(s.merge(account, withIds(s, r.obj())));
        });
    }

    /** The shops on which the login holds the permission: all its own for a supplier. */
    static Set<String> shopsWith(ShopServer s, JsonObject login, String permission) {
        Set<String> shops = new HashSet<>();
        if ("supplier".equals(str(login, "type"))) {
            for (JsonObject shop : s.list("shops")) {
                if (login.get("id").equals(shop.get("ownerId"))) {
                    shops.add(str(shop, "id"));
                }
            }
        } else if ("bypass".equals(str(login, "type"))) {
            permissionsByShop(login).forEach((shop, permissions) -> {
                if (permissions.getAsJsonArray().contains(new JsonPrimitive(permission))) {
                    shops.add(shop);
                }
            });
        }
        return shops;
    }

    /** An account's (or form's) shopPermissions: shopId -> permissions. */
    static Map<String, JsonElement> permissionsByShop(JsonObject account) {
        Map<String, JsonElement> byShop = new HashMap<>();
        if (account.has("shopPermissions")) {
            for (JsonElement permission : account.getAsJsonArray("shopPermissions")) {
                byShop.put(str(permission.getAsJsonObject(), "shopId"), permission.getAsJsonObject().get("permissions"));
            }
        }
        return byShop;
    }

    static JsonObject withIds(ShopServer s, JsonObject form) {
        if (form.has("shopPermissions")) {
            for (JsonElement permission : form.getAsJsonArray("shopPermissions")) {
                permission.getAsJsonObject().addProperty("id", s.next());
            }
        }
        return form;
    }
}

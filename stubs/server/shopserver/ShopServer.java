/*
 * Stand-in for the design-shop platform's REST server (everything under <host>/api/v1 that
 * util/ShopApi calls), which cannot be had: an in-memory JSON store filled from seed.json beside
 * this file, served over HTTP on a loopback port (JDK com.sun.net.httpserver, Gson).
 *
 * Generic mechanism: the top-level keys of seed.json are the collections. In a path such as
 * /shops/{s}/projects/{p} each collection is followed by an item id, and an outer item becomes a
 * field of the inner one (shops/s1 -> shopId "s1"); leading segments that name no collection
 * (/search/..., /libraries/...) are skipped, so /search/shops/s1/libraryItems reads the same
 * collection as /shops/s1/libraryItems. GET reads an item, or a page of a collection filtered by
 * the query values, sorted by sortBy/sortOrder and paged by page/pageSize; POST creates (id,
 * timestamps, ownerId), PUT merges, DELETE removes by id or by the JSON array of ids in the body.
 * Specific actions are routes ("POST /shops/{shopId}/projects/{id}/pause") that win over the
 * generic mechanism: each area adds its own in a file shopserver/<Area>Actions.java holding
 * "static void register(ShopServer s)" (called in the constructor), and special query filters in s.filters.
 * Every call but those in OPEN needs the X-Auth-Token of a login, else 401.
 *
 * Run on its own (after mvn test-compile): java -cp target/test-classes:<gson-2.8.9.jar> shopserver.ShopServer PORT
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    /** Calls that need no token ("METHOD /path" prefixes). */
    static final String[] OPEN = {"POST /authenticate", "POST /pincode/", "POST /register/", "POST /account/resetPassword", "GET /files/"};
    /** Query keys that select no items. */
    static final List<String> PAGING = Arrays.asList("page", "pageSize", "sortBy", "sortOrder", "lat", "lon");
    public static final Gson GSON = new Gson();

    public interface Action {
        /** The answer: anything Gson writes (JsonObject, a List …) or a Raw file. */
        Object run(Req r) throws Exception;
    }

    /** An error answer, written as the ErrorResponse the app reads: {status, error, message}. */
    public static class Fail extends RuntimeException {
        public final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A file answer. */
    public static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    public static class Req {
        public String method, path, base, token;
        /** The logged-in account (null on an OPEN call without token). */
        public JsonObject account;
        /** The JSON body, null when empty or multipart. */
        public JsonElement body;
        public byte[] raw;
        public Headers headers;
        /** Path values by the route's {names}, and the decoded query values. */
        public final Map<String, String> vars = new HashMap<>(), query = new LinkedHashMap<>();

        public JsonObject obj() {
            return body.getAsJsonObject();
        }
    }

    public final Map<String, List<JsonObject>> store = new LinkedHashMap<>();
    /** Issued tokens: token -> account id. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The stand-in SMS gateway's sent codes: "purpose/key" (as in /pincode/purpose/key) -> code. */
    public final Map<String, String> pincodes = new ConcurrentHashMap<>();
    /** Query keys with their own test (item, value); other keys match the item's field. */
    public final Map<String, BiPredicate<JsonObject, String>> filters = new HashMap<>();
    final Map<String, Raw> files = new ConcurrentHashMap<>();
    /** The FileInfo each upload was answered with, by file id. */
    public final Map<String, JsonObject> uploads = new ConcurrentHashMap<>();
    final Map<String, Action> routes = new LinkedHashMap<>();
    final HttpServer http;
    /** The category data the app ships (its business types with their sub-types). */
    final JsonArray categories;
    final Random random = new Random();
    int seq = 1000;

    /** Loads the seed, registers the routes and starts serving on 127.0.0.1:port (0 = a free port). */
    public ShopServer(int port) throws Exception {
        try (Reader in = new InputStreamReader(ShopServer.class.getResourceAsStream("seed.json"), UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    items.add(item.getAsJsonObject());
                }
                store.put(e.getKey(), items);
            }
        }
        categories = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("src/main/assets/shopCategoryAndBusinessTypes.json")), UTF_8)).getAsJsonArray();
        list("libraryItems").forEach(this::typeNames);
        list("shopAlbums").forEach(this::typeNames);
        filters.put("keywords", (item, value) -> item.entrySet().stream().anyMatch(e ->
                e.getValue().isJsonPrimitive() && e.getValue().getAsString().contains(value)));
        on("POST /authenticate", r -> {
            JsonObject account = find("accounts", "username", r.headers.getFirst("X-Auth-Username"));
            if (account == null || !str(account, "password").equals(r.headers.getFirst("X-Auth-Password"))) {
                throw new Fail(401, "用户名或密码错误!");
            }
            return login(account);
        });
        on("POST /logout", r -> {
            tokens.remove(r.token);
            return new JsonObject();
        });
        on("POST /pincode/{purpose}/{key}", r -> {
            String code = String.format("%04d", random.nextInt(10000));
            pincodes.put(r.vars.get("purpose") + "/" + r.vars.get("key"), code);
            System.out.println("[shop-server] SMS to " + r.vars.get("key") + " (" + r.vars.get("purpose") + "): " + code);
            return new JsonObject();
        });
        on("POST /upload/file/{type}", this::upload);
        on("POST /upload/file/{type}/{id}", r -> {
            String url = r.query.get("data");
            return fileInfo(next(), url.substring(url.lastIndexOf('/') + 1), url);
        });
        on("GET /files/{id}", r -> {
            // Image URLs may carry a size suffix such as "@!large" (util/ImageLoader).
            String id = r.vars.get("id").split("@!")[0];
            Raw file = files.get(id);
            if (file != null) {
                return file;
            }
            // The images the seed names ship beside seed.json, in files/.
            try (InputStream seeded = ShopServer.class.getResourceAsStream("files/" + id)) {
                if (seeded == null) {
                    throw new Fail(404, "文件不存在!");
                }
                return new Raw("image/jpeg", seeded.readAllBytes());
            }
        });
        LoginActions.register(this);
        ShopActions.register(this);
        OrdersActions.register(this);
        NodesActions.register(this);
        WorksActions.register(this);
        KuActions.register(this);
        AlbumsActions.register(this);
        WalletActions.register(this);
        AccountsActions.register(this);
        MessagesActions.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("[shop-server] serving " + new ShopServer(Integer.parseInt(args[0])).host());
    }

    /** The address to save as the app's host. */
    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a route such as "PUT /shops/{shopId}/shopAlbums/{id}/unPublish"; routes win over the generic mechanism. */
    public void on(String route, Action action) {
        routes.put(route, action);
    }

    // ---- helpers for actions

    public List<JsonObject> list(String collection) {
        return store.get(collection);
    }

    /** The first item whose field has the value, or null. */
    public JsonObject find(String collection, String field, String value) {
        for (JsonObject item : list(collection)) {
            if (value != null && value.equals(str(item, field))) {
                return item;
            }
        }
        return null;
    }

    /** The item with the id, else a 404 answer. */
    public JsonObject item(String collection, String id) {
        JsonObject item = find(collection, "id", id);
        if (item == null) {
            throw new Fail(404, "没有找到: " + collection + "/" + id);
        }
        return item;
    }

    /** The shop's item with the id, else a 404 answer. */
    public JsonObject shopItem(String collection, String shopId, String id) {
        JsonObject item = item(collection, id);
        if (!shopId.equals(str(item, "shopId"))) {
            throw new Fail(404, "没有找到: " + collection + "/" + id);
        }
        return item;
    }

    /** Stores a new item with a new id and timestamps. */
    public JsonObject create(String collection, JsonObject item) {
        item.addProperty("id", next());
        item.addProperty("createTimestamp", now());
        item.addProperty("updateTimestamp", now());
        list(collection).add(item);
        return item;
    }

    /** Copies the changes' fields (but id) onto the item. */
    public JsonObject merge(JsonObject item, JsonObject changes) {
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            if (!e.getKey().equals("id")) {
                item.add(e.getKey(), e.getValue());
            }
        }
        item.addProperty("updateTimestamp", now());
        return item;
    }

    /** The fields of the object that are among those named. */
    public static JsonObject picked(JsonObject from, String... fields) {
        JsonObject picked = new JsonObject();
        for (String field : fields) {
            if (from.has(field)) {
                picked.add(field, from.get(field));
            }
        }
        return picked;
    }

    /** The items matching the query, sorted and cut to the asked page, in the shape the *Content models read. */
    public JsonObject page(Req r, List<JsonObject> items) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject item : items) {
            if (matches(item, r.query)) {
                hits.add(item);
            }
        }
        String sortBy = r.query.get("sortBy");
        if (sortBy != null) {
            hits.sort((a, b) -> compare(a.get(sortBy), b.get(sortBy)));
            if ("desc".equals(r.query.get("sortOrder"))) {
                Collections.reverse(hits);
            }
        }
        int size = number(r.query.get("pageSize"), 20), page = number(r.query.get("page"), 0);
        int from = Math.min(page * size, hits.size()), to = Math.min(from + size, hits.size());
        JsonObject answer = new JsonObject();
        answer.add("content", GSON.toJsonTree(hits.subList(from, to)));
        answer.addProperty("last", to == hits.size());
        answer.addProperty("first", page == 0);
        answer.addProperty("totalElements", hits.size());
        answer.addProperty("totalPages", (hits.size() + size - 1) / size);
        answer.addProperty("number", page);
        answer.addProperty("size", size);
        return answer;
    }

    /** Names a work's or album's business type and sub-type (business, subBusiness) after its values, as the app's category data does. */
    public JsonObject typeNames(JsonObject item) {
        for (JsonElement category : categories) {
            for (JsonElement type : category.getAsJsonObject().getAsJsonArray("businessTypes")) {
                if (type.getAsJsonObject().get("value").getAsString().equals(str(item, "businessId"))) {
                    item.add("business", type.getAsJsonObject().get("name"));
                    for (JsonElement sub : type.getAsJsonObject().getAsJsonArray("subBusinessTypes")) {
                        if (sub.getAsJsonObject().get("value").getAsString().equals(str(item, "subBusinessId"))) {
                            item.add("subBusiness", sub.getAsJsonObject().get("name"));
                        }
                    }
                }
            }
        }
        return item;
    }

    /** Issues a token: the AccessTokenBean {token, account}. */
    public JsonObject login(JsonObject account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(account, "id"));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("account", accountView(account));
        return answer;
    }

    /** The account as the app reads it: a supplier's shortShops are its shops; a bypass account's shopPermissions carry their shortShop. */
    public JsonObject accountView(JsonObject account) {
        JsonObject view = account.deepCopy();
        JsonArray shortShops = new JsonArray();
        for (JsonObject shop : list("shops")) {
            if (account.get("id").equals(shop.get("ownerId"))) {
                shortShops.add(shortShop(shop));
            }
        }
        view.add("shortShops", shortShops);
        if (view.has("shopPermissions")) {
            for (JsonElement permission : view.getAsJsonArray("shopPermissions")) {
                permission.getAsJsonObject().add("shortShop", shortShop(item("shops", str(permission.getAsJsonObject(), "shopId"))));
            }
        }
        return view;
    }

    /** A shop as the ShortShop the app keeps per login. */
    static JsonObject shortShop(JsonObject shop) {
        JsonObject shortShop = new JsonObject();
        for (String field : new String[]{"id", "name", "categoryId", "specialities"}) {
            if (shop.has(field)) {
                shortShop.add(field, shop.get(field));
            }
        }
        return shortShop;
    }

    /** The supplier an account acts for: itself, or a bypass account's owner. */
    public static String ownerOf(JsonObject account) {
        return "bypass".equals(str(account, "type")) ? str(account, "ownerId") : str(account, "id");
    }

    /** Checks a code the SMS gateway sent for "/pincode/purpose/key"; a code is good once. */
    public void checkPincode(String purpose, String key, String code) {
        if (code == null || !code.equals(pincodes.remove(purpose + "/" + key))) {
            throw new Fail(400, "验证码错误!");
        }
    }

    public static String str(JsonObject item, String field) {
        JsonElement value = item.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Time as the app's DateSerializer writes it. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    public String next() {
        return String.valueOf(++seq);
    }

    // ---- the generic mechanism

    Object generic(Req r) {
        String collection = null, id = null, action = null;
        JsonObject parents = new JsonObject();
        for (String segment : r.path.split("/")) {
            if (store.containsKey(segment)) {
                if (id != null) {
                    parents.addProperty(collection.replaceAll("ies$", "y").replaceAll("s$", "") + "Id", id);
                }
                collection = segment;
                id = null;
                action = null;
            } else if (collection != null && id == null) {
                id = segment;
            } else if (collection != null) {
                action = segment;
            }
        }
        if (collection == null || action != null) {
            throw new Fail(404, "没有这个接口: " + r.method + " " + r.path);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : list(collection)) {
            if (parents.entrySet().stream().allMatch(e -> e.getValue().equals(item.get(e.getKey())))
                    && (id == null || id.equals(str(item, "id")))) {
                items.add(item);
            }
        }
        if (id != null && items.isEmpty()) {
            throw new Fail(404, "没有找到: " + collection + "/" + id);
        }
        switch (r.method + (id == null ? "" : " item")) {
            case "GET":
                return page(r, items);
            case "GET item":
                return items.get(0);
            case "POST":
                List<JsonObject> created = new ArrayList<>();
                for (JsonElement body : r.body.isJsonArray() ? r.body.getAsJsonArray() : single(r.body)) {
                    JsonObject item = body.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : parents.entrySet()) {
                        item.add(e.getKey(), e.getValue());
                    }
                    if (!item.has("ownerId")) {
                        item.addProperty("ownerId", ownerOf(r.account));
                    }
                    created.add(create(collection, item));
                }
                return r.body.isJsonArray() ? created : created.get(0);
            case "PUT item":
                return merge(items.get(0), r.obj());
            case "DELETE item":
                list(collection).removeAll(items);
                return items;
            case "DELETE":
                List<JsonObject> removed = new ArrayList<>();
                for (JsonElement removedId : r.body.getAsJsonArray()) {
                    for (JsonObject item : items) {
                        if (removedId.getAsString().equals(str(item, "id"))) {
                            removed.add(item);
                        }
                    }
                }
                list(collection).removeAll(removed);
                return removed;
        }
        throw new Fail(405, "不支持: " + r.method + " " + r.path);
    }

    boolean matches(JsonObject item, Map<String, String> query) {
        for (Map.Entry<String, String> q : query.entrySet()) {
            String key = q.getKey(), value = q.getValue();
            if (PAGING.contains(key) || value.isEmpty()) {
                continue;
            }
            BiPredicate<JsonObject, String> filter = filters.get(key);
            if (filter != null ? !filter.test(item, value) : !anyOf(field(item, key), value.split(","))) {
                return false;
            }
        }
        return true;
    }

    /** The field a query key names: parameters[k] -> parameters.k; states -> state; tag -> tags. */
    static JsonElement field(JsonObject item, String key) {
        if (key.startsWith("parameters[")) {
            JsonElement parameters = item.get("parameters");
            return parameters == null || !parameters.isJsonObject() ? null
                    : parameters.getAsJsonObject().get(key.substring(11, key.length() - 1));
        }
        for (String name : new String[]{key, key.replaceAll("s$", ""), key + "s"}) {
            if (item.has(name)) {
                return item.get(name);
            }
        }
        return null;
    }

    /** True when the value, or one element of an array value, is one of the asked values. */
    static boolean anyOf(JsonElement value, String[] asked) {
        if (value == null || value.isJsonNull() || value.isJsonObject()) {
            return false;
        }
        for (JsonElement element : value.isJsonArray() ? value.getAsJsonArray() : single(value)) {
            if (Arrays.asList(asked).contains(element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    /** Numbers by value, anything else by its JSON text; missing values first. */
    static int compare(JsonElement a, JsonElement b) {
        boolean aNull = a == null || a.isJsonNull(), bNull = b == null || b.isJsonNull();
        if (aNull || bNull) {
            return Boolean.compare(!aNull, !bNull);
        }
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.toString().compareTo(b.toString());
    }

    static int number(String text, int otherwise) {
        return text != null && text.matches("\\d+") ? Integer.parseInt(text) : otherwise;
    }

    // ---- uploads

    /** Keeps the multipart field "file" and answers its FileInfo; GET /files/{id} serves it back. */
    Object upload(Req r) {
        String body = new String(r.raw, ISO_8859_1);
        for (String part : body.split(Pattern.quote(body.substring(0, body.indexOf("\r\n"))))) {
            int start = part.indexOf("\r\n\r\n");
            String head = start < 0 ? "" : new String(part.substring(0, start).getBytes(ISO_8859_1), UTF_8);
            if (head.contains("name=\"file\"")) {
                Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                Matcher type = Pattern.compile("(?i)content-type: *(\\S+)").matcher(head);
                String id = next(), fileName = name.find() ? name.group(1) : id;
                // The URL keeps the file's extension (the app names downloads after it).
                String file = id + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
                files.put(file, new Raw(type.find() ? type.group(1) : "application/octet-stream",
                        part.substring(start + 4, part.length() - 2).getBytes(ISO_8859_1)));
                uploads.put(id, fileInfo(id, fileName, r.base + "files/" + file));
                return uploads.get(id);
            }
        }
        throw new Fail(400, "没有上传文件!");
    }

    static JsonObject fileInfo(String id, String fileName, String url) {
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("fileName", fileName);
        info.addProperty("url", url);
        return info;
    }

    // ---- HTTP

    synchronized void handle(HttpExchange exchange) throws IOException {
        Req r = new Req();
        int status = 200;
        Object answer;
        try {
            r.method = exchange.getRequestMethod();
            r.path = exchange.getRequestURI().getPath().replaceFirst("^/api/v1", "");
            r.base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/v1/";
            r.headers = exchange.getRequestHeaders();
            r.raw = read(exchange.getRequestBody());
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                r.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
            }
            String text = new String(r.raw, UTF_8), type = r.headers.getFirst("Content-Type");
            r.body = text.trim().isEmpty() || type != null && type.startsWith("multipart") ? null : JsonParser.parseString(text);
            r.token = r.headers.getFirst("X-Auth-Token");
            String accountId = r.token == null ? null : tokens.get(r.token);
            r.account = accountId == null ? null : find("accounts", "id", accountId);
            if (r.account == null && Arrays.stream(OPEN).noneMatch((r.method + " " + r.path)::startsWith)) {
                throw new Fail(401, "登录已失效,请重新登录!");
            }
            answer = dispatch(r);
        } catch (Fail f) {
            status = f.status;
            JsonObject error = new JsonObject();
            error.addProperty("status", f.status);
            error.addProperty("error", f.getMessage());
            error.addProperty("message", f.getMessage());
            answer = error;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = Collections.singletonMap("message", String.valueOf(e));
        }
        System.out.println("[shop-server] " + r.method + " " + r.path + " -> " + status);
        Raw out = answer instanceof Raw ? (Raw) answer
                : new Raw("application/json;charset=UTF-8", GSON.toJson(withoutPasswords(GSON.toJsonTree(answer))).getBytes(UTF_8));
        exchange.getResponseHeaders().set("Content-Type", out.type);
        exchange.sendResponseHeaders(status, out.bytes.length == 0 ? -1 : out.bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out.bytes);
        }
    }

    Object dispatch(Req r) throws Exception {
        String[] got = (r.method + " " + r.path).split("/");
        routes:
        for (Map.Entry<String, Action> route : routes.entrySet()) {
            String[] want = route.getKey().split("/");
            if (want.length != got.length) {
                continue;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < want.length; i++) {
                if (want[i].startsWith("{")) {
                    vars.put(want[i].substring(1, want[i].length() - 1), got[i]);
                } else if (!want[i].equals(got[i])) {
                    continue routes;
                }
            }
            r.vars.putAll(vars);
            return route.getValue().run(r);
        }
        return generic(r);
    }

    /** No answer carries a password (the tree is toJsonTree's new one, not the store's items). */
    static JsonElement withoutPasswords(JsonElement element) {
        if (element.isJsonObject()) {
            element.getAsJsonObject().remove("password");
            element.getAsJsonObject().remove("paymentPassword");
            element.getAsJsonObject().entrySet().forEach(e -> withoutPasswords(e.getValue()));
        } else if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(ShopServer::withoutPasswords);
        }
        return element;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

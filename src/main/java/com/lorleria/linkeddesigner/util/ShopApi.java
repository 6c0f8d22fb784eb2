/*
 * Builds request URLs and JSON bodies for the account, notification, shop, project, presale order,
 * library, material, wallet and upload endpoints under AppPreferences.getHost plus /api/v1, and
 * passes them to RequestBuilder through the private send helpers. Those helpers choose GET, POST,
 * PUT, DELETE, upload or download, and every outcome reaches the caller only through its
 * ResponseCallback. One shared Gson instance with Date adapters writes request bodies and reads
 * error replies and bundled assets. The class also holds static lookup tables that are loaded
 * lazily from JSON assets behind synchronized getters. It subscribes and unsubscribes MiPush
 * topics based on the saved account and shop.
 */
package com.lorleria.linkeddesigner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.DateDeserializer;
import com.lorleria.linkeddesigner.util2.DateSerializer;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ApplyWalletModel;
import com.lorleria.linkeddesigner.model.BankModel;
import com.lorleria.linkeddesigner.model.BusinessParameterModel;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ByPassAccountModel;
import com.lorleria.linkeddesigner.model.CategoryBusinessModel;
import com.lorleria.linkeddesigner.model.CategoryModel;
import com.lorleria.linkeddesigner.model.CityChooseModel;
import com.lorleria.linkeddesigner.model.CommentModel;
import com.lorleria.linkeddesigner.model.CompanyApplyModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FieldModel;
import com.lorleria.linkeddesigner.model.FieldValueModel;
import com.lorleria.linkeddesigner.model.LocModel;
import com.lorleria.linkeddesigner.model.MessageBody;
import com.lorleria.linkeddesigner.model.MessageDateBody;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.model.NewWithdrawalAccountInfo;
import com.lorleria.linkeddesigner.model.PersonalApplyModel;
import com.lorleria.linkeddesigner.model.PersonalizeAlbum;
import com.lorleria.linkeddesigner.model.ResetPasswordModel;
import com.lorleria.linkeddesigner.model.ResetPaymentPasswordModel;
import com.lorleria.linkeddesigner.model.Shop;
import com.lorleria.linkeddesigner.model.ShopMaterialItem;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;
import com.lorleria.linkeddesigner.model.SupplierRegisterModel;
import com.lorleria.linkeddesigner.model.TagsModel;
import com.lorleria.linkeddesigner.model.TempAlbumModel;
import com.lorleria.linkeddesigner.model.TempExtraNode;
import com.lorleria.linkeddesigner.model.TempProjectStateNode;
import com.lorleria.linkeddesigner.model.TempShopServiceItem;
import com.lorleria.linkeddesigner.model.WithdrawalApplicationModel;
import com.lorleria.linkeddesigner.network.request.RequestBuilder;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so all callers share one set of lookup tables and one Gson; the request
 * methods return void and report results only through the callback they are given.
 */
public class ShopApi {

    /**
     * Used by toJson, fromJson, fromJsonType, loadAsset and toErrorResponse, so Date fields follow
     * the same format in request bodies, parsed replies and bundled asset files.
     */
    private static final Gson gson;

    static {

        // Static initializers run in textual order, so this runs before the state fields declared
        // near the end are set; createGson reads none of them, which keeps that order harmless.
        gson = createGson();
    }

    /**
     * POSTs with a null body, so the only request data is the caller's headers map.
     */
    public static void authenticate(final Context context, final HashMap<String, String> headers, final String tag, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + "/api/v1/authenticate", headers, tag, null, callback);
    }

    /**
     * The id goes into the path through %s; for example, id "42" gives
     * "/api/v1/account/update/42", and the Account object becomes the JSON body of a PUT.
     */
    public static void updateAccount(final Context context, final HashMap<String, String> headers, final String tag, final String id, final Account account, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/account/update/%s", id), headers, tag, account, callback);
    }

    /**
     * POST with no body; any session identity must already be in the headers map.
     */
    public static void logout(final Context context, final HashMap<String, String> headers, final String tag, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + "/api/v1/logout", headers, tag, null, callback);
    }

    /**
     * The ResetPasswordModel is serialized with the shared Gson, so fields left null are dropped
     * from the JSON under Gson's default settings.
     */
    public static void resetPassword(final Context context, final HashMap<String, String> headers, final String tag, final ResetPasswordModel model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + "/api/v1/account/resetPassword", headers, tag, model, callback);
    }

    /**
     * types must be non-null because equals is called on it. Only the exact value "system" leaves
     * out target and targetId, and any other value sends both. For example, types "shop", pageSize
     * "20", page 1, target "shop", targetId "s1" gives
     * "?types=shop&pageSize=20&page=1&target=shop&targetId=s1".
     */
    public static void getNotifications(final Context context, final HashMap<String, String> headers, final String tag, final String types, final String pageSize, final int page, final String target, final String targetId, final ResponseCallback<String> callback) {
        // The empty start value is always replaced by one of the two branches below.
        String url = "";
        if(types.equals("system")) {
            url = AppPreferences.getHost(context) + String.format("/api/v1/account/notifications?types=%s&pageSize=%s&page=%s", types, pageSize, page);
        } else {
            url = AppPreferences.getHost(context) + String.format("/api/v1/account/notifications?types=%s&pageSize=%s&page=%s&target=%s&targetId=%s", types, pageSize, page, target, targetId);
        }
        // GET; the response body goes to the callback as a String.
        send(url, headers, tag, callback);
    }

    /**
     * Both values are formatted with %s and are not URL encoded, so they must already be safe for
     * a query string.
     */
    public static void getNotificationOverview(final Context context, final HashMap<String, String> headers, final String tag, final String target, final String targetId, final ResponseCallback<String> callback) {
        String url = AppPreferences.getHost(context) + String.format("/api/v1/account/notifications/overview?target=%s&targetId=%s", target, targetId);
        send(url, headers, tag, callback);
    }

    /**
     * PUT with no body; the notification types to clear travel only in the query string.
     */
    public static void markNotificationsRead(final Context context, final HashMap<String, String> headers, final String tag, final String types, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/account/notifications/markAsRead?types=%s", types), headers, tag, null, callback);
    }

    /**
     * Posts the review for one project of one shop; shopId comes first in the path and the project
     * id second.
     */
    public static void postUserReview(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final CommentModel model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects/%s/userDealReview", shopId, id), headers, tag, model, callback);
    }

    /**
     * POST of the supplier registration model to a path that needs no shop id.
     */
    public static void registerSupplier(final Context context, final HashMap<String, String> headers, final String tag, final SupplierRegisterModel model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + "/api/v1/register/supplier", headers, tag, model, callback);
    }

    /**
     * GET that returns the supplier applications of the account identified by the headers.
     */
    public static void getSupplierApplications(final Context context, final HashMap<String, String> headers, final String tag, final ResponseCallback<String> callback) {
        send(AppPreferences.getHost(context) + "/api/v1/account/applications/supplier", headers, tag, callback);
    }

    /**
     * The personal and company applications go to sibling paths that differ only in their last
     * segment.
     */
    public static void applyPersonalSupplier(final Context context, final HashMap<String, String> headers, final String tag, final PersonalApplyModel model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + "/api/v1/apply/audit/supplier/personal", headers, tag, model, callback);
    }

    public static void applyCompanySupplier(final Context context, final HashMap<String, String> headers, final String tag, final CompanyApplyModel model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + "/api/v1/apply/audit/supplier/company", headers, tag, model, callback);
    }

    /**
     * id comes before tag here, unlike most methods in this class, so a caller that passes them in
     * the usual order asks for a shop whose id is the tag.
     */
    public static void getShop(final Context context, final HashMap<String, String> headers, final String id, final String tag, final ResponseCallback<String> callback) {
        send(AppPreferences.getHost(context) + "/api/v1/shops/" + id, headers, tag, callback);
    }

    /**
     * Same id-before-tag order as getShop; the Shop object is sent as the PUT body.
     */
    public static void updateShop(final Context context, final HashMap<String, String> headers, final String id, final String tag, final Shop shop, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + "/api/v1/shops/" + id, headers, tag, shop, callback);
    }

    /**
     * POST to the shop collection; no id goes into the path.
     */
    public static void createShop(final Context context, final HashMap<String, String> headers, final String tag, final Shop shop, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + "/api/v1/shops", headers, tag, shop, callback);
    }

    /**
     * Only unsubscribes. The account id is read only when removeMe is true, while the shop topics
     * are dropped whenever a shop is saved, whatever removeMe says.
     */
    public static void updatePushTopics(final Context context, boolean removeMe) {
        Account account = AppPreferences.getAccount(context);
        Shop shop = AppPreferences.getShop(context);
        // These three topics are the ones that setAccountPushTopics and updateShopNotifications
        // subscribe to, so this undoes them on sign-out.
        if(removeMe) {
            MiPushClient.unsubscribe(context, "logged", null);
            MiPushClient.unsubscribe(context, "account_" + account.getId(), null);
            MiPushClient.unsubscribe(context, "system", null);
        }
        // The city topic name needs the address and the city to be set; for city "X" the topic is
        // "system_X".
        if(shop != null && shop.getAddress() != null && shop.getAddress().getCity() != null) {
            MiPushClient.unsubscribe(context, "system_" + shop.getAddress().getCity(), null);
        }
        // The shop topic names match those built in setAccountPushTopics, such as "shop_s1" and
        // "shop_s1_album_promoted_excellent" for shop id s1.
        if(shop != null) {
            MiPushClient.unsubscribe(context, "shop_" + shop.getId(), null);
        }
        if(shop != null) {
            MiPushClient.unsubscribe(context, "shop_" + shop.getId() + "_album_promoted_excellent", null);
        }
    }

    /**
     * Turns a failed call into an ErrorResponse. Status 1002 and 1003 each get a fixed text. Any
     * other status parses the exception message as JSON, and if that message is not valid JSON it
     * falls back to the same text as 1003. The exception is read only after both status checks, so
     * for those two codes e is never used.
     */
    public static ErrorResponse toErrorResponse(int statusCode, Exception e) {
        ErrorResponse errorResponse;
        // The fixed text is put into both error and message, so screens that show either field
        // show the same words.
        if(statusCode == 1002) {
            errorResponse = new ErrorResponse();
            String errorMessage = "请检查您的网络!";
            errorResponse.setError(errorMessage);
            errorResponse.setMessage(errorMessage);
        } else if(statusCode == 1003) {
            errorResponse = new ErrorResponse();
            String errorMessage = "JSON解析错误!";
            errorResponse.setError(errorMessage);
            errorResponse.setMessage(errorMessage);
        } else if(!JsonValidator.isValidJson(e.getMessage())) {
            errorResponse = new ErrorResponse();
            String errorMessage = "JSON解析错误!";
            errorResponse.setError(errorMessage);
            errorResponse.setMessage(errorMessage);
        } else {
            // Gson fills only the ErrorResponse fields present in the server's JSON; the others
            // keep their default values.
            errorResponse = ShopApi.gson.fromJson(e.getMessage(), ErrorResponse.class);
        }
        return errorResponse;
    }

    public static void clearCaches() {
        HttpClientHelper.getInstance();
    }

    /**
     * Sends the ids as the JSON body of a DELETE; for example, ["a","b"] serializes to the text
     * ["a","b"].
     */
    public static void updateShopAlbumItems(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String albumId, final ArrayList<String> itemIds, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyDelete(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/shopAlbums/%s/items", shopId, albumId), headers, tag, itemIds, callback);
    }

    /**
     * Same DELETE-with-array-body shape as updateShopAlbumItems, aimed at the shop's library
     * items.
     */
    public static void updateLibraryItems(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final ArrayList<String> itemIds, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyDelete(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/libraryItems", shopId), headers, tag, itemIds, callback);
    }

    /**
     * Each list filter becomes one comma-joined parameter, for example materialTypes [a, b] gives
     * "materialTypes=a,b&". Null or empty lists and null strings are left out, and page is always
     * sent. Values other than keywords are appended without URL encoding.
     */
    public static void searchShopMaterialItems(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final ArrayList<String> materialTypes, final ArrayList<String> sourceFormats, final ArrayList<String> categoryIds, final ArrayList<String> businessIds, final ArrayList<String> subBusinessIds, final String keywords, final HashMap<String, ArrayList<String>> parameters, final String pageSize, final int page, final String sortBy, final String sortOrder, final ResponseCallback<String> callback) {
        // The base ends in "?", so each optional filter adds "name=value&" and page closes the
        // query with no trailing "&".
        String url = AppPreferences.getHost(context) + String.format("/api/v1/search/shops/%s/materialItems?", shopId);
        // The loop adds a comma after every element except the last; ["a","b","c"] builds "a,"
        // then "a,b," then "a,b,c".
        if(materialTypes != null && materialTypes.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < materialTypes.size(); i++) {
                if(i == materialTypes.size() - 1) {
                    arrayString += materialTypes.get(i);
                } else {
                    arrayString += materialTypes.get(i) + ",";
                }
            }
            url += "materialTypes=" + arrayString + "&";
        }
        if(sourceFormats != null && sourceFormats.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < sourceFormats.size(); i++) {
                if(i == sourceFormats.size() - 1) {
                    arrayString += sourceFormats.get(i);
                } else {
                    arrayString += sourceFormats.get(i) + ",";
                }
            }
            url += "sourceFormats=" + arrayString + "&";
        }
        if(categoryIds != null && categoryIds.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < categoryIds.size(); i++) {
                if(i == categoryIds.size() - 1) {
                    arrayString += categoryIds.get(i);
                } else {
                    arrayString += categoryIds.get(i) + ",";
                }
            }
            url += "categoryIds=" + arrayString + "&";
        }
        if(businessIds != null && businessIds.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < businessIds.size(); i++) {
                if(i == businessIds.size() - 1) {
                    arrayString += businessIds.get(i);
                } else {
                    arrayString += businessIds.get(i) + ",";
                }
            }
            url += "businessIds=" + arrayString + "&";
        }
        if(subBusinessIds != null && subBusinessIds.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < subBusinessIds.size(); i++) {
                if(i == subBusinessIds.size() - 1) {
                    arrayString += subBusinessIds.get(i);
                } else {
                    arrayString += subBusinessIds.get(i) + ",";
                }
            }
            url += "subBusinessIds=" + arrayString + "&";
        }
        // keywords is the only value here that is URL encoded; for example, "red chair" becomes
        // "red+chair". UTF-8 is always available, so the wrapped exception is not expected to
        // fire.
        if(keywords != null) {
            try {
                url += "keywords=" + URLEncoder.encode(keywords, "utf-8") + "&";
            } catch(UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        // Each map entry adds one "parameters[key]=v1,v2&" pair after the placeholder value "不限"
        // is removed. For example, {style: ["不限","modern"]} gives "parameters[style]=modern&", and
        // an entry left empty is skipped. Each values list must be non-null, and entries follow
        // HashMap iteration order.
        if(parameters != null && parameters.size() > 0) {
            for(Map.Entry<String, ArrayList<String>> entry : parameters.entrySet()) {
                String key = entry.getKey();
                ArrayList<String> values = entry.getValue();
                ArrayList<String> validValues = new ArrayList<>();
                for(String value : values) {
                    if(!value.equals("不限")) {
                        validValues.add(value);
                    }
                }
                if(validValues.size() > 0) {
                    String valuesStr = "";
                    for(int i = 0; i < validValues.size(); i++) {
                        if(i == validValues.size() - 1) {
                            valuesStr += validValues.get(i);
                        } else {
                            valuesStr += validValues.get(i) + ",";
                        }
                    }
                    url += "parameters[" + key + "]=" + valuesStr + "&";
                }
            }
        }
        // page is always appended after pageSize, so the sort options can begin with "&".
        if(pageSize != null) {
            url += "pageSize=" + pageSize + "&";
        }
        // An int page is converted with string concatenation, so page 0 becomes "page=0".
        url += "page=" + page;
        if(sortBy != null) {
            url += "&sortBy=" + sortBy;
        }
        if(sortOrder != null) {
            url += "&sortOrder=" + sortOrder;
        }
        // Writes the whole URL to the log with the method name as the tag.
        Log.e("searchShopMaterialItems", url);
        send(url, headers, tag, callback);
    }

    /**
     * name, sku, partyAUserName and the two dates are added exactly as given. The integer lists
     * are joined with String.valueOf, so states [1, 3] becomes "states=1,3".
     */
    public static void searchProjects(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final ArrayList<Integer> states, final String name, final String sku, final String partyAUserName, final String startDate, final String createDate, final ArrayList<Integer> orderTypes, final String pageSize, final int page, final String sortBy, final String sortOrder, final ResponseCallback<String> callback) {
        String url = AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects?", shopId);
        if(name != null) {
            url += "name=" + name + "&";
        }
        if(sku != null) {
            url += "sku=" + sku + "&";
        }
        if(partyAUserName != null) {
            url += "partyAUserName=" + partyAUserName + "&";
        }
        if(states != null && states.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < states.size(); i++) {
                if(i == states.size() - 1) {
                    arrayString += String.valueOf(states.get(i));
                } else {
                    arrayString += String.valueOf(states.get(i)) + ",";
                }
            }
            url += "states=" + arrayString + "&";
        }
        if(startDate != null) {
            url += "startDate=" + startDate + "&";
        }
        if(createDate != null) {
            url += "createDate=" + createDate + "&";
        }
        if(orderTypes != null && orderTypes.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < orderTypes.size(); i++) {
                if(i == orderTypes.size() - 1) {
                    arrayString += String.valueOf(orderTypes.get(i));
                } else {
                    arrayString += String.valueOf(orderTypes.get(i)) + ",";
                }
            }
            url += "orderTypes=" + arrayString + "&";
        }
        if(pageSize != null) {
            url += "pageSize=" + pageSize + "&";
        }
        url += "page=" + page;
        if(sortBy != null) {
            url += "&sortBy=" + sortBy;
        }
        if(sortOrder != null) {
            url += "&sortOrder=" + sortOrder;
        }
        send(url, headers, tag, callback);
    }

    /**
     * GET of one project; both ids are formatted into the path with %s.
     */
    public static void getProject(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final ResponseCallback<String> callback) {
        send(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects/%s", shopId, id), headers, tag, callback);
    }

    /** Posts the given project action; only "cancel" carries a message body. */
    public static void changeProjectState(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String projectId, final String action, final String message, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        // action becomes the last path segment, for example "cancel" gives
        // ".../projects/p1/cancel". action must be non-null because equals is called on it.
        String url = AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects/%s/%s", shopId, projectId, action);
        if(action.equals("cancel")) {
            // createGson does not turn on serializeNulls, so a null message is left out of the
            // JSON instead of being sent as null.
            MessageBody body = new MessageBody();
            body.setMessage(message);
            sendBody(url, headers, tag, body, callback);
        } else {
            sendBody(url, headers, tag, null, callback);
        }
    }

    /**
     * The extraAgreementable segment sits where other state node calls put a node id.
     */
    public static void postExtraAgreement(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final TempExtraNode model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects/%s/stateNodes/extraAgreementable", shopId, id), headers, tag, model, callback);
    }

    /**
     * POST and updateProjectStateNode's PUT go to the same stateNodes/{extraId} path; only the
     * HTTP method tells the server whether to create or to update.
     */
    public static void postStateNode(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final String extraId, final TempProjectStateNode model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects/%s/stateNodes/%s", shopId, id, extraId), headers, tag, model, callback);
    }

    /**
     * updateStateNodeExtra uses this same path and method with a TempExtraNode body instead.
     */
    public static void updateProjectStateNode(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final String extraId, final TempProjectStateNode model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects/%s/stateNodes/%s", shopId, id, extraId), headers, tag, model, callback);
    }

    /**
     * type is the resource segment of the path. state is always the first query pair, and
     * businessIds is taken as an already joined string. For example, type "shopAlbums", state 1,
     * page 0 and no other filters give ".../shops/s1/shopAlbums?state=1&page=0".
     */
    public static void getShopAlbums(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String type, final String businessIds, final boolean excellent, final String pageSize, final int page, final int state, final String albumTag, final String sortBy, final String sortOrder, final ResponseCallback<String> callback) {
        String url = AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/%s?", shopId, type);
        url += "state=" + state + "&";
        if(businessIds != null) {
            url += "businessIds=" + businessIds + "&";
        }
        if(albumTag != null) {
            url += "tag=" + albumTag + "&";
        }
        // The boolean adds a fixed awardTags filter; false adds nothing, so every award state is
        // returned.
        if(excellent) {
            url += "awardTags=excellent&";
        }
        if(pageSize != null) {
            url += "pageSize=" + pageSize + "&";
        }
        url += "page=" + page;
        if(sortBy != null) {
            url += "&sortBy=" + sortBy;
        }
        if(sortOrder != null) {
            url += "&sortOrder=" + sortOrder;
        }
        Log.e("getShopAlbums", url);
        send(url, headers, tag, callback);
    }

    /**
     * GET of one library item inside a shop; getLibraryItem reads a library item without a shop in
     * the path.
     */
    public static void getShopLibraryItem(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        send(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/libraryItems/%s", shopId, id), headers, tag, callback);
    }

    /**
     * resourceType picks the collection, and the same TempAlbumModel body shape is posted whatever
     * the type is.
     */
    public static void postShopEntity(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String resourceType, final TempAlbumModel entity, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/%s", shopId, resourceType), headers, tag, entity, callback);
    }

    /**
     * shopId and id come before tag in this signature, unlike getTransactionHistories.
     */
    public static void getTransactionHistory(final Context context, final HashMap<String, String> headers, final String shopId, final String id, final String tag, final ResponseCallback<String> callback) {
        send(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/wallet/transactionHistories/%s", shopId, id), headers, tag, callback);
    }

    /**
     * The preference is saved before any topic changes. shopId is used only as the preference key;
     * the city topic comes from the saved shop and is skipped when that shop has no address or
     * city.
     */
    public static void updateShopNotifications(final Context context, final String shopId, final boolean enabled) {
        Shop shop = AppPreferences.getShop(context);
        AppPreferences.savePlatformSetting(context, shopId, enabled);
        if(enabled) {
            MiPushClient.subscribe(context, "system", null);
            if(shop != null && shop.getAddress() != null && shop.getAddress().getCity() != null) {
                MiPushClient.subscribe(context, "system_" + shop.getAddress().getCity(), null);
            }
        } else {
            MiPushClient.unsubscribe(context, "system", null);
            if(shop != null && shop.getAddress() != null && shop.getAddress().getCity() != null) {
                MiPushClient.unsubscribe(context, "system_" + shop.getAddress().getCity(), null);
            }
        }
    }

    /**
     * The preference is keyed by shopId, but the topic name uses the saved shop's id; with no
     * saved shop only the preference changes.
     */
    public static void setShopAlbumPromotedTopic(final Context context, final String shopId, final boolean albumPromoted) {
        Shop shop = AppPreferences.getShop(context);
        AppPreferences.saveAlbumSetting(context, shopId, albumPromoted);
        if(albumPromoted) {
            if(shop != null) {
                MiPushClient.subscribe(context, "shop_" + shop.getId() + "_album_promoted_excellent", null);
            }
        } else {
            if(shop != null) {
                MiPushClient.unsubscribe(context, "shop_" + shop.getId() + "_album_promoted_excellent", null);
            }
        }
    }

    /**
     * Subscribes only when shopId appears among the shops for which the account has the
     * message_notify permission. logged adds the account-wide topics, and the two shop topics are
     * added for any permitted shop.
     */
    public static void setAccountPushTopics(final Context context, final String shopId, final boolean logged) {
        Account account = AppPreferences.getAccount(context);
        boolean manager = false;
        // The permission lookup returns a map keyed by permission name, and the entry for
        // "message_notify" is a list of ShortShop.
        for(ShortShop shortShop : account.getShortShopsWithPermission("message_notify", "").get("message_notify")) {
            // The loop stops at the first match, so a shop listed twice has the same effect as one
            // listed once.
            if(shortShop.getId().equals(shopId)) {
                manager = true;
                break;
            }
        }
        // Without permission nothing is subscribed, including the logged and account topics, even
        // when logged is true.
        if(manager) {
            if(logged) {
                MiPushClient.subscribe(context, "logged", null);
                MiPushClient.subscribe(context, "account_" + account.getId(), null);
            }
            MiPushClient.subscribe(context, "shop_" + shopId, null);
            MiPushClient.subscribe(context, "shop_" + shopId + "_album_promoted_excellent", null);
        }
    }

    /**
     * Uses the same permission check as setAccountPushTopics but adds the system and city topics
     * instead of the shop topics.
     */
    public static void subscribeShopPush(final Context context, final Shop shop) {
        Account account = AppPreferences.getAccount(context);
        boolean manager = false;

        // Only accounts allowed to receive shop notifications subscribe
        for(ShortShop shortShop : account.getShortShopsWithPermission("message_notify", "").get("message_notify")) {
            if(shortShop.getId().equals(shop.getId())) {
                manager = true;
                break;
            }
        }

        // Only the city topic depends on the address; system is subscribed whenever the permission
        // check passes.
        if (manager) {
            MiPushClient.subscribe(context, "system", null);
            if(shop != null && shop.getAddress() != null
                    && shop.getAddress().getCity() != null) {
                MiPushClient.subscribe(context, "system_" + shop.getAddress().getCity(), null);
            }
        }

    }

    /**
     * getBanks is called for its side effect of filling the banks field, which the loop then
     * reads. A value that matches no bank id gives a fixed fallback text.
     */
    public static String getBankName(final Context context, final String value) {
        getBanks(context);
        for(BankModel category : banks) {
            if(category.getId().equals(value)) {
                return category.getName();
            }
        }
        return "无";
    }

    /**
     * A key or value that is null or only whitespace gives the fallback at once, without loading
     * the category asset; for example, value "  " trims to "".
     */
    public static String getBusinessTypeName(final Context context, final String key, final String value) {
        if(key == null || key.trim().equals("") || value == null || value.trim().equals("")) {
            return "未设置";
        }
        // getBusinessTypes returns null for an unknown category key, which gives the fallback text.
        ArrayList<BusinessTypeModel> businessTypeModels = getBusinessTypes(context, key);
        if(businessTypeModels == null) {
            return "未设置";
        }
        // Matches on the business type value and returns its display name; the first match wins.
        for(BusinessTypeModel businessType : businessTypeModels) {
            if(businessType.getValue().equals(value)) {
                return businessType.getName();
            }
        }
        return "未设置";
    }

    /**
     * Scans the categories in asset order and returns the name of the first category whose value
     * equals the argument, or a fixed fallback.
     */
    public static String getCategoryName(final Context context, final String value) {
        for(CategoryModel category : getCategories(context)) {
            if(category.getValue().equals(value)) {
                return category.getName();
            }
        }
        return "无类型";
    }

    /**
     * The lookup key is a business type value, because subBusinessTypes is keyed that way in
     * loadShopCategories. A null list or no match both give the same fallback text.
     */
    public static String getSubBusinessTypeName(final Context context, final String key, final String value) {
        ArrayList<SubBusinessTypeModel> subBusinessTypeModels = getSubBusinessTypes(context, key);
        if(subBusinessTypeModels == null) {
            return "无子类型";
        }
        for(SubBusinessTypeModel subBusinessType : subBusinessTypeModels) {
            if(subBusinessType.getValue().equals(value)) {
                return subBusinessType.getName();
            }
        }
        return "无子类型";
    }

    /**
     * Collects the values of every field whose name and objectType both match: the common fields
     * first, then the list for the given sub business type. Duplicate values are kept. name and
     * objectType must be non-null, and tags must have loaded.
     */
    public static synchronized ArrayList<FieldValueModel> getFieldValues(final Context context, final String subBusinessType, final String name, final String objectType) {
        loadSystemTags(context);
        ArrayList<FieldValueModel> values = new ArrayList<>();
        for(FieldModel field : tags.getCommon()) {
            if(name.equals(field.getField()) && objectType.equals(field.getObjectType())) {
                values.addAll(field.getValues());
            }
        }
        ArrayList<FieldModel> fields = null;
        if(subBusinessType != null) {
            // Only the five listed codes choose a list. Any other code, or null, leaves fields
            // null, and only the common values are returned.
            switch(subBusinessType) {
                case "dh":
                    fields = tags.getDh();
                    break;
                case "sp":
                    fields = tags.getSp();
                    break;
                case "xgt":
                    fields = tags.getXgt();
                    break;
                case "dmt":
                    fields = tags.getDmt();
                    break;
                case "bim":
                    fields = tags.getBim();
                    break;
            }
        }
        if(fields != null) {
            for(FieldModel field : fields) {
                if(name.equals(field.getField()) && objectType.equals(field.getObjectType())) {
                    values.addAll(field.getValues());
                }
            }
        }
        return values;
    }

    /**
     * Keyed by category value; loadShopCategories stores an entry only for categories whose
     * parameter list is non-null, so other categories return null here.
     */
    public static synchronized ArrayList<BusinessParameterModel> getBusinessParameters(final Context context, final String category) {
        loadShopCategories(context);
        return businessParameters.get(category);
    }

    /**
     * Creates a bypass account under the supplier signed in through the headers;
     * updateBypassAccount PUTs to the same collection with the id added.
     */
    public static void createBypassAccount(final Context context, final HashMap<String, String> headers, final String tag, final ByPassAccountModel model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + "/api/v1/supplier/bypassAccounts", headers, tag, model, callback);
    }

    public static void updateBypassAccount(final Context context, final HashMap<String, String> headers, final String tag, final String id, final ByPassAccountModel model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/supplier/bypassAccounts/%s", id), headers, tag, model, callback);
    }

    /**
     * GET of the permissions that can be granted to bypass accounts.
     */
    public static void getBypassPermissions(final Context context, final HashMap<String, String> headers, final String tag, final ResponseCallback<String> callback) {
        send(AppPreferences.getHost(context) + "/api/v1/supplier/bypassAccounts/permissions", headers, tag, callback);
    }

    /**
     * keywords is URL encoded and shopIds are comma-joined. The order is always username
     * ascending, and no argument changes it.
     */
    public static void searchBypassAccounts(final Context context, final HashMap<String, String> headers, final String tag, final String keywords, final ArrayList<String> shopIds, final String pageSize, final int page, final ResponseCallback<String> callback) {
        String url = AppPreferences.getHost(context) + "/api/v1/supplier/bypassAccounts?";
        if(keywords != null) {
            try {
                url += "keywords=" + URLEncoder.encode(keywords, "utf-8") + "&";
            } catch(UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        if(shopIds != null && shopIds.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < shopIds.size(); i++) {
                if(i == shopIds.size() - 1) {
                    arrayString += shopIds.get(i);
                } else {
                    arrayString += shopIds.get(i) + ",";
                }
            }
            url += "shopIds=" + arrayString + "&";
        }
        if(pageSize != null) {
            url += "pageSize=" + pageSize + "&";
        }
        url += "page=" + page;
        url += "&sortBy=username";
        url += "&sortOrder=asc";
        send(url, headers, tag, callback);
    }

    /**
     * POST with no body to the requestConfirm sub-path of a state node.
     */
    public static void requestStateNodeConfirm(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final String extraId, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects/%s/stateNodes/%s/requestConfirm", shopId, id, extraId), headers, tag, null, callback);
    }

    /**
     * DELETE with no body; the node is named only by the path.
     */
    public static void deleteProjectStateNode(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final String extraId, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyDelete(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects/%s/stateNodes/%s", shopId, id, extraId), headers, tag, null, callback);
    }

    /**
     * Three stocktaking reads: every shop's materials, one shop's materials, and one shop's
     * libraries.
     */
    public static void stocktakingShops(final Context context, final HashMap<String, String> headers, final String tag, final ResponseCallback<String> callback) {
        send(AppPreferences.getHost(context) + "/api/v1/shops/materials/stocktaking", headers, tag, callback);
    }

    public static void stocktakingMaterials(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final ResponseCallback<String> callback) {
        send(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/materials/stocktaking", shopId), headers, tag, callback);
    }

    public static void stocktakingLibraries(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final ResponseCallback<String> callback) {
        send(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/libraries/stocktaking", shopId), headers, tag, callback);
    }

    /**
     * Builds the same query as searchShopMaterialItems, except that shops are chosen by a
     * comma-joined shopIds filter instead of a path segment.
     */
    public static void searchMaterialItems(final Context context, final HashMap<String, String> headers, final String tag, final ArrayList<String> shopIds, final ArrayList<String> materialTypes, final ArrayList<String> sourceFormats, final ArrayList<String> categoryIds, final ArrayList<String> businessIds, final ArrayList<String> subBusinessIds, final String keywords, final HashMap<String, ArrayList<String>> parameters, final String pageSize, final int page, final String sortBy, final String sortOrder, final ResponseCallback<String> callback) {
        String url = AppPreferences.getHost(context) + "/api/v1/search/materialItems?";
        if(shopIds != null && shopIds.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < shopIds.size(); i++) {
                if(i == shopIds.size() - 1) {
                    arrayString += shopIds.get(i);
                } else {
                    arrayString += shopIds.get(i) + ",";
                }
            }
            url += "shopIds=" + arrayString + "&";
        }
        if(materialTypes != null && materialTypes.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < materialTypes.size(); i++) {
                if(i == materialTypes.size() - 1) {
                    arrayString += materialTypes.get(i);
                } else {
                    arrayString += materialTypes.get(i) + ",";
                }
            }
            url += "materialTypes=" + arrayString + "&";
        }
        if(sourceFormats != null && sourceFormats.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < sourceFormats.size(); i++) {
                if(i == sourceFormats.size() - 1) {
                    arrayString += sourceFormats.get(i);
                } else {
                    arrayString += sourceFormats.get(i) + ",";
                }
            }
            url += "sourceFormats=" + arrayString + "&";
        }
        if(categoryIds != null && categoryIds.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < categoryIds.size(); i++) {
                if(i == categoryIds.size() - 1) {
                    arrayString += categoryIds.get(i);
                } else {
                    arrayString += categoryIds.get(i) + ",";
                }
            }
            url += "categoryIds=" + arrayString + "&";
        }
        if(businessIds != null && businessIds.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < businessIds.size(); i++) {
                if(i == businessIds.size() - 1) {
                    arrayString += businessIds.get(i);
                } else {
                    arrayString += businessIds.get(i) + ",";
                }
            }
            url += "businessIds=" + arrayString + "&";
        }
        if(subBusinessIds != null && subBusinessIds.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < subBusinessIds.size(); i++) {
                if(i == subBusinessIds.size() - 1) {
                    arrayString += subBusinessIds.get(i);
                } else {
                    arrayString += subBusinessIds.get(i) + ",";
                }
            }
            url += "subBusinessIds=" + arrayString + "&";
        }
        if(keywords != null) {
            try {
                url += "keywords=" + URLEncoder.encode(keywords, "utf-8") + "&";
            } catch(UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        if(parameters != null && parameters.size() > 0) {
            for(Map.Entry<String, ArrayList<String>> entry : parameters.entrySet()) {
                String key = entry.getKey();
                ArrayList<String> values = entry.getValue();
                ArrayList<String> validValues = new ArrayList<>();
                for(String value : values) {
                    if(!value.equals("不限")) {
                        validValues.add(value);
                    }
                }
                if(validValues.size() > 0) {
                    String valuesStr = "";
                    for(int i = 0; i < validValues.size(); i++) {
                        if(i == validValues.size() - 1) {
                            valuesStr += validValues.get(i);
                        } else {
                            valuesStr += validValues.get(i) + ",";
                        }
                    }
                    url += "parameters[" + key + "]=" + valuesStr + "&";
                }
            }
        }
        if(pageSize != null) {
            url += "pageSize=" + pageSize + "&";
        }
        url += "page=" + page;
        if(sortBy != null) {
            url += "&sortBy=" + sortBy;
        }
        if(sortOrder != null) {
            url += "&sortOrder=" + sortOrder;
        }
        Log.e("searchMaterialItems", url);
        send(url, headers, tag, callback);
    }

    /**
     * Unlike the material searches, most filters here arrive as pre-joined strings and are
     * appended without encoding, and an encoding failure is thrown to the caller rather than
     * wrapped.
     */
    public static void searchLibraryItems(final Context context, final HashMap<String, String> headers, final String tag, final String keywords, final String shopIds, final String albumId, final String categoryIds, final String businessIds, final String subBusinessIds, final HashMap<String, ArrayList<String>> parameters, final double lat, final double lon, final String queryKey, final String queryValue, final String parameterKey, final String parameterValue, final String price, final String secondQueryKey, final String secondQueryValue, final String workTypes, final String filterName, final String filterValue, final ArrayList<String> shopTags, final boolean excellent, final ArrayList<Integer> orderTypes, final String pageSize, final int page, final String sortBy, final String sortOrder, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        String url = AppPreferences.getHost(context) + "/api/v1/search/libraryItems?";
        if(keywords != null) {
            url += "keywords=" + URLEncoder.encode(keywords, "utf-8") + "&";
        }
        if(shopIds != null) {
            url += "shopIds=" + shopIds + "&";
        }
        if(albumId != null) {
            url += "albumId=" + albumId + "&";
        }
        if(categoryIds != null) {
            url += "categoryIds=" + categoryIds + "&";
        }
        if(businessIds != null) {
            url += "businessIds=" + businessIds + "&";
        }
        if(subBusinessIds != null) {
            url += "subBusinessIds=" + subBusinessIds + "&";
        }
        if(parameters != null && parameters.size() > 0) {
            for(Map.Entry<String, ArrayList<String>> entry : parameters.entrySet()) {
                String key = entry.getKey();
                ArrayList<String> values = entry.getValue();
                ArrayList<String> validValues = new ArrayList<>();
                for(String value : values) {
                    if(!value.equals("不限")) {
                        validValues.add(value);
                    }
                }
                if(validValues.size() > 0) {
                    String valuesStr = "";
                    for(int i = 0; i < validValues.size(); i++) {
                        if(i == validValues.size() - 1) {
                            valuesStr += validValues.get(i);
                        } else {
                            valuesStr += validValues.get(i) + ",";
                        }
                    }
                    url += "parameters[" + key + "]=" + valuesStr + "&";
                }
            }
        }
        if(orderTypes != null && orderTypes.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < orderTypes.size(); i++) {
                if(i == orderTypes.size() - 1) {
                    arrayString += String.valueOf(orderTypes.get(i));
                } else {
                    arrayString += String.valueOf(orderTypes.get(i)) + ",";
                }
            }
            url += "orderTypes=" + arrayString + "&";
        }
        // Both coordinates must be non-zero; lat 31.2 with lon 0.0 sends no location. Doubles are
        // turned into text by Java, so 31.2 appears as "31.2".
        if(lat != 0.0 && lon != 0.0) {
            url += "lat=" + lat + "&lon=" + lon + "&";
        }
        // queryKey is a free parameter name, so callers can add one filter this method does not
        // otherwise know; both parts must be non-null.
        if(queryKey != null && queryValue != null) {
            url += queryKey + "=" + queryValue + "&";
        }
        // A trimmed value of "all" means no filter. Only the one named key has its value URL
        // encoded, and other keys send the value as given.
        if(parameterKey != null && parameterValue != null && !parameterValue.trim().equals("all")) {
            if(parameterKey.equals("制作手法")) {
                url += "parameters[" + parameterKey + "]=" + URLEncoder.encode(parameterValue, "utf-8") + "&";
            } else {
                url += "parameters[" + parameterKey + "]=" + parameterValue + "&";
            }
        }
        if(price != null) {
            url += "price=" + price + "&";
        }
        if(secondQueryKey != null && secondQueryValue != null) {
            url += secondQueryKey + "=" + secondQueryValue + "&";
        }
        if(workTypes != null && !workTypes.trim().equals("all")) {
            url += "workTypes=" + workTypes + "&";
        }
        // filterName chooses the query name: one name maps to purposes, another to a fixed
        // parameters key, and any other name adds nothing.
        if(filterName != null && filterValue != null && !filterValue.trim().equals("all")) {
            if(filterName.trim().equals("订单性质")) {
                url += "purposes=" + filterValue + "&";
            } else if(filterName.trim().equals("工程阶段")) {
                url += "parameters[工程阶段]=" + filterValue + "&";
            }
        }
        // A single tag skips the loop but gives the same text the loop would; ["t1","t2"] gives
        // "shopTags=t1,t2&".
        if(shopTags != null && shopTags.size() > 0) {
            String arrayString;
            if(shopTags.size() == 1) {
                arrayString = shopTags.get(0);
            } else {
                arrayString = "";
                for(int i = 0; i < shopTags.size(); i++) {
                    if(i != shopTags.size() - 1) {
                        arrayString += shopTags.get(i) + ",";
                    } else {
                        arrayString += shopTags.get(i);
                    }
                }
            }
            url += "shopTags=" + arrayString + "&";
        }
        if(excellent) {
            url += "awardTags=excellent&";
        }
        if(pageSize != null) {
            url += "pageSize=" + pageSize + "&";
        }
        url += "page=" + page;
        if(sortBy != null) {
            url += "&sortBy=" + sortBy;
        }
        if(sortOrder != null) {
            url += "&sortOrder=" + sortOrder;
        }
        send(url, headers, tag, callback);
    }

    /** The state filter accepts "up" (enabled) or "down" (disabled). */
    public static void searchUpDownItems(final Context context, final HashMap<String, String> headers, final String tag, final String state, final String shopId, final String keywords, final String albumId, final String businessIds, final String subBusinessIds, final HashMap<String, ArrayList<String>> parameters, final String parameterKey, final String parameterValue, final String price, final String queryKey, final String queryValue, final String workTypes, final ArrayList<Integer> orderTypes, final String pageSize, final int page, final String sortBy, final String sortOrder, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        String url = AppPreferences.getHost(context) + String.format("/api/v1/search/shops/%s/libraryItems?", shopId);
        if(state != null) {
            if(state.equals("up")) {
                url += "enabled=true&";
            } else if(state.equals("down")) {
                url += "enabled=false&";
            }
        }
        if(keywords != null) {
            // keywords is appended as given here, unlike searchLibraryItems, which encodes it.
            url += "keywords=" + keywords + "&";
        }
        if(albumId != null) {
            url += "albumId=" + albumId + "&";
        }
        if(businessIds != null) {
            url += "businessIds=" + businessIds + "&";
        }
        if(subBusinessIds != null) {
            url += "subBusinessIds=" + subBusinessIds + "&";
        }
        if(parameters != null && parameters.size() > 0) {
            for(Map.Entry<String, ArrayList<String>> entry : parameters.entrySet()) {
                String key = entry.getKey();
                ArrayList<String> values = entry.getValue();
                ArrayList<String> validValues = new ArrayList<>();
                for(String value : values) {
                    if(!value.equals("不限")) {
                        validValues.add(value);
                    }
                }
                if(validValues.size() > 0) {
                    String valuesStr = "";
                    for(int i = 0; i < validValues.size(); i++) {
                        if(i == validValues.size() - 1) {
                            valuesStr += validValues.get(i);
                        } else {
                            valuesStr += validValues.get(i) + ",";
                        }
                    }
                    url += "parameters[" + key + "]=" + valuesStr + "&";
                }
            }
        }
        if(orderTypes != null && orderTypes.size() > 0) {
            String arrayString = "";
            for(int i = 0; i < orderTypes.size(); i++) {
                if(i == orderTypes.size() - 1) {
                    arrayString += String.valueOf(orderTypes.get(i));
                } else {
                    arrayString += String.valueOf(orderTypes.get(i)) + ",";
                }
            }
            url += "orderTypes=" + arrayString + "&";
        }
        // Same "all" rule and single encoded key as searchLibraryItems.
        if(parameterKey != null && parameterValue != null && !parameterValue.trim().equals("all")) {
            if(parameterKey.equals("制作手法")) {
                url += "parameters[" + parameterKey + "]=" + URLEncoder.encode(parameterValue, "utf-8") + "&";
            } else {
                url += "parameters[" + parameterKey + "]=" + parameterValue + "&";
            }
        }
        if(price != null) {
            url += "price=" + price + "&";
        }
        if(queryKey != null && queryValue != null) {
            url += queryKey + "=" + queryValue + "&";
        }
        if(workTypes != null && !workTypes.trim().equals("all")) {
            url += "workTypes=" + workTypes + "&";
        }
        if(pageSize != null) {
            url += "pageSize=" + pageSize + "&";
        }
        url += "page=" + page;
        if(sortBy != null) {
            url += "&sortBy=" + sortBy;
        }
        if(sortOrder != null) {
            url += "&sortOrder=" + sortOrder;
        }
        Log.e("UpDown Items", url);
        send(url, headers, tag, callback);
    }

    /**
     * Same endpoint as searchUpDownItems. Parameter values are not filtered for the placeholder
     * here, and the LinkedHashMap keeps the pairs in the order the caller inserted them.
     */
    public static void searchShopLibraryItems(final Context context, final HashMap<String, String> headers, final String tag, final String state, final String shopId, final String keywords, final String albumId, final String businessIds, final String subBusinessIds, final LinkedHashMap<String, ArrayList<String>> parameters, final String pageSize, final int page, final String sortBy, final String sortOrder, final ResponseCallback<String> callback) {
        String url = AppPreferences.getHost(context) + String.format("/api/v1/search/shops/%s/libraryItems?", shopId);
        if(state != null) {
            if(state.equals("up")) {
                url += "enabled=true&";
            } else if(state.equals("down")) {
                url += "enabled=false&";
            }
        }
        if(keywords != null) {
            url += "keywords=" + keywords + "&";
        }
        if(albumId != null) {
            url += "albumId=" + albumId + "&";
        }
        if(businessIds != null) {
            url += "businessIds=" + businessIds + "&";
        }
        if(subBusinessIds != null) {
            url += "subBusinessIds=" + subBusinessIds + "&";
        }
        if(parameters != null && parameters.size() > 0) {
            for(Map.Entry<String, ArrayList<String>> entry : parameters.entrySet()) {
                String key = entry.getKey();
                ArrayList<String> values = entry.getValue();
                // An entry with an empty list adds nothing, so a key with no choices sends no
                // filter.
                if(values.size() > 0) {
                    String valuesStr = "";
                    for(int i = 0; i < values.size(); i++) {
                        if(i == values.size() - 1) {
                            valuesStr += values.get(i);
                        } else {
                            valuesStr += values.get(i) + ",";
                        }
                    }
                    url += "parameters[" + key + "]=" + valuesStr + "&";
                }
            }
        }
        if(pageSize != null) {
            url += "pageSize=" + pageSize + "&";
        }
        url += "page=" + page;
        if(sortBy != null) {
            url += "&sortBy=" + sortBy;
        }
        if(sortOrder != null) {
            url += "&sortOrder=" + sortOrder;
        }
        Log.e("searchLibraryItems", url);
        send(url, headers, tag, callback);
    }

    /**
     * GET of a material item by id alone; updateMaterialItem needs the shop id too.
     */
    public static void getMaterialItem(final Context context, final HashMap<String, String> headers, final String tag, final String id, final ResponseCallback<String> callback) {
        send(AppPreferences.getHost(context) + String.format("/api/v1/materialItems/%s", id), headers, tag, callback);
    }

    /**
     * PUT of one item, while updateMaterialItems POSTs a whole list to the collection path.
     */
    public static void updateMaterialItem(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final ShopMaterialItem item, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/materialItems/%s", shopId, id), headers, tag, item, callback);
    }

    public static void updateMaterialItems(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final ArrayList<ShopMaterialItem> items, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/materialItems", shopId), headers, tag, items, callback);
    }

    /**
     * The album ids go as a JSON array in the DELETE body.
     */
    public static void deletePersonalizeAlbums(final Context context, final HashMap<String, String> headers, final String tag, final ArrayList<String> albumIds, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyDelete(AppPreferences.getHost(context) + "/api/v1/libraries/personalizeAlbums", headers, tag, albumIds, callback);
    }

    /**
     * POST with no body; the action is named only by the sendProject path segment.
     */
    public static void sendPresaleOrder(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/presaleOrders/%s/sendProject", shopId, id), headers, tag, null, callback);
    }

    /**
     * The shop and order ids are read from the model, which must have both set, and the same model
     * is sent as the body.
     */
    public static void quotePresaleOrder(final Context context, final HashMap<String, String> headers, final String tag, final NewProjectModel model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/presaleOrders/%s/quote", model.getShopId(), model.getId()), headers, tag, model, callback);
    }

    /**
     * Same as quotePresaleOrder but on the fastPresaleOrders path.
     */
    public static void fastQuotePresaleOrder(final Context context, final HashMap<String, String> headers, final String tag, final NewProjectModel model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/fastPresaleOrders/%s/quote", model.getShopId(), model.getId()), headers, tag, model, callback);
    }

    /**
     * PUT whose body holds only the message.
     */
    public static void rejectPresaleOrder(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final String message, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        String url = AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/presaleOrders/%s/reject", shopId, id);
        MessageBody body = new MessageBody();
        body.setMessage(message);
        sendBodyPut(url, headers, tag, body, callback);
    }

    public static void getPresaleOrder(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final ResponseCallback<String> callback) {
        send(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/presaleOrders/%s", shopId, id), headers, tag, callback);
    }

    /**
     * type chooses the collection, so one method reads any single shop resource, such as
     * ".../shops/s1/shopAlbums/a1".
     */
    public static void getShopItem(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String type, final String id, final ResponseCallback<String> callback) {
        send(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/%s/%s", shopId, type, id), headers, tag, callback);
    }

    /**
     * DELETE with the ids as a JSON array body on the chosen resource collection.
     */
    public static void deleteShopResources(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String resourceType, final ArrayList<String> ids, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyDelete(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/%s", shopId, resourceType), headers, tag, ids, callback);
    }

    /**
     * Shares the libraryItems/{id} PUT path with updateLibraryItemList and updateLibraryItem; only
     * the body type differs.
     */
    public static void updateShopServiceItem(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final TempShopServiceItem model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/libraryItems/%s", shopId, id), headers, tag, model, callback);
    }

    /**
     * Generic PUT for one resource of the chosen type.
     */
    public static void updateShopResource(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String resourceType, final String id, final TempAlbumModel model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/%s/%s", shopId, resourceType, id), headers, tag, model, callback);
    }

    /**
     * type is optional. For example, type "x", pageSize "20" and page 1 give
     * "?type=x&pageSize=20&page=1", and a null type gives "?pageSize=20&page=1".
     */
    public static void getTransactionHistories(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String type, final String pageSize, final int page, final ResponseCallback<String> callback) {
        String url = AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/wallet/transactionHistories", shopId);
        if(type != null) {
            url += "?type=" + type + "&pageSize=" + pageSize + "&page=" + page;
        } else {
            url += "?pageSize=" + pageSize + "&page=" + page;
        }
        send(url, headers, tag, callback);
    }

    /**
     * Creates the shop's wallet; getWallet reads the same path with GET.
     */
    public static void applyWallet(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final ApplyWalletModel model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/wallet", shopId), headers, tag, model, callback);
    }

    /**
     * PUT to the wallet's payment password reset path.
     */
    public static void resetPaymentPassword(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final ResetPaymentPasswordModel model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/wallet/resetPaymentPassword", shopId), headers, tag, model, callback);
    }

    public static void getWallet(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final ResponseCallback<String> callback) {
        send(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/wallet", shopId), headers, tag, callback);
    }

    /**
     * POST adds an account, while getWithdrawalAccountInfos GETs the same path.
     */
    public static void addWithdrawalAccount(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final NewWithdrawalAccountInfo info, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/wallet/withdrawalAccountInfos", shopId), headers, tag, info, callback);
    }

    /**
     * The pincode is the last path segment; these pincode calls send no body.
     */
    public static void activateWallet(final Context context, final HashMap<String, String> headers, final String tag, final String pincode, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + "/api/v1/pincode/activateWallet/" + pincode, headers, tag, null, callback);
    }

    public static void resetPincodePassword(final Context context, final HashMap<String, String> headers, final String tag, final String pincode, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + "/api/v1/pincode/resetPassword/" + pincode, headers, tag, null, callback);
    }

    public static void resetPaymentPincode(final Context context, final HashMap<String, String> headers, final String tag, final String pincode, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/pincode/resetPaymentPassword/%s", pincode), headers, tag, null, callback);
    }

    /**
     * POSTs a withdrawal application for the shop's wallet.
     */
    public static void applyWithdrawal(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final WithdrawalApplicationModel model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/wallet/withdrawalApplications", shopId), headers, tag, model, callback);
    }

    public static void getWithdrawalAccountInfos(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final ResponseCallback<String> callback) {
        send(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/wallet/withdrawalAccountInfos", shopId), headers, tag, callback);
    }

    /**
     * POST with no body; the account to mark is named by the path.
     */
    public static void markWithdrawalAccountPrimary(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/wallet/withdrawalAccountInfos/%s/markAsPrimary", shopId, id), headers, tag, null, callback);
    }

    /**
     * DELETE with no body removes one withdrawal account.
     */
    public static void deleteWithdrawalAccount(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyDelete(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/wallet/withdrawalAccountInfos/%s", shopId, id), headers, tag, null, callback);
    }

    /**
     * PUT with no body; the unPublish segment names the action.
     */
    public static void unpublishShopAlbum(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/shopAlbums/%s/unPublish", shopId, id), headers, tag, null, callback);
    }

    /**
     * Same URL and method as replaceLibraryServiceItems; only the element type of the list body
     * differs.
     */
    public static void updateLibraryServiceItems(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final ArrayList<ShopServiceItem> items, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/libraries/%s/items", shopId, id), headers, tag, items, callback);
    }

    public static void getLibraryItem(final Context context, final HashMap<String, String> headers, final String tag, final String id, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        send(AppPreferences.getHost(context) + String.format("/api/v1/libraryItems/%s", id), headers, tag, callback);
    }

    /**
     * The body is a JSON array of ids, sent to the same path that other updates use with object
     * bodies.
     */
    public static void updateLibraryItemList(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final ArrayList<String> ids, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/libraryItems/%s", shopId, id), headers, tag, ids, callback);
    }

    /**
     * Same path and method as updateProjectStateNode, with a TempExtraNode body.
     */
    public static void updateStateNodeExtra(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final String extraId, final TempExtraNode model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects/%s/stateNodes/%s", shopId, id, extraId), headers, tag, model, callback);
    }

    /**
     * GET of user information for the project's party A.
     */
    public static void getPartyAUserInfo(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final ResponseCallback<String> callback) {
        send(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects/%s/partya/userInfo", shopId, id), headers, tag, callback);
    }

    public static void replaceLibraryServiceItems(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final ArrayList<TempShopServiceItem> model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/libraries/%s/items", shopId, id), headers, tag, model, callback);
    }

    /**
     * Writes Content-Type into the caller's map, which therefore keeps that header after the call.
     * A null MIME type falls back to multipart/form-data. key is passed on as the request tag.
     */
    public static void uploadFile(final Context context, final String type, final HashMap<String, String> headers, final String key, final File file, final ResponseCallback<String> callback) {
        String contentType = FormatUtils.getMimeType(file);
        if (contentType != null) {
            headers.put("Content-Type", contentType);
        } else {
            headers.put("Content-Type", "multipart/form-data");
        }
        sendFile(AppPreferences.getHost(context) + "/api/v1/upload/file/" + type, headers, key, file, callback);
    }

    /**
     * data is added to the query as given, for example "?data=abc", and the POST has no body.
     */
    public static void uploadFileData(final Context context, final HashMap<String, String> headers, final String tag, final String type, final String id, final String data, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        String url = AppPreferences.getHost(context) + String.format("/api/v1/upload/file/%s/%s", type, id);
        if(data != null) {
            url += "?data=" + data;
        }
        sendBody(url, headers, tag, null, callback);
    }

    public static void updateLibraryItem(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String id, final ShopServiceItem item, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/libraryItems/%s", shopId, id), headers, tag, item, callback);
    }

    /**
     * All filters are pre-joined strings appended as given; page is always sent.
     */
    public static void searchPersonalizeAlbums(final Context context, final HashMap<String, String> headers, final String tag, final String categoryIds, final String businessIds, final String keywords, final String pageSize, final int page, final String sortBy, final String sortOrder, final ResponseCallback<String> callback) {
        String url = AppPreferences.getHost(context) + "/api/v1/libraries/personalizeAlbums?";
        if(keywords != null) {
            url += "keywords=" + keywords + "&";
        }
        if(categoryIds != null) {
            url += "categoryIds=" + categoryIds + "&";
        }
        if(businessIds != null) {
            url += "businessIds=" + businessIds + "&";
        }
        if(pageSize != null) {
            url += "pageSize=" + pageSize + "&";
        }
        url += "page=" + page;
        if(sortBy != null) {
            url += "&sortBy=" + sortBy;
        }
        if(sortOrder != null) {
            url += "&sortOrder=" + sortOrder;
        }
        send(url, headers, tag, callback);
    }

    /**
     * Only the date goes into the body, written by the DateSerializer that createGson registers.
     */
    public static void postOverdueResume(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String projectId, final Date date, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        String url = AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects/%s/overdueResume", shopId, projectId);
        MessageDateBody body = new MessageDateBody();
        body.setExtraAgreementEndDate(date);
        sendBody(url, headers, tag, body, callback);
    }

    /**
     * pause and requestClose send a MessageBody, while resume has no body.
     */
    public static void pauseProject(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String projectId, final String message, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        String url = AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects/%s/pause", shopId, projectId);
        MessageBody body = new MessageBody();
        body.setMessage(message);
        sendBody(url, headers, tag, body, callback);
    }

    public static void resumeProject(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String projectId, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects/%s/resume", shopId, projectId), headers, tag, null, callback);
    }

    public static void requestProjectClose(final Context context, final HashMap<String, String> headers, final String tag, final String shopId, final String projectId, final String message, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        String url = AppPreferences.getHost(context) + String.format("/api/v1/shops/%s/projects/%s/requestClose", shopId, projectId);
        MessageBody body = new MessageBody();
        body.setMessage(message);
        sendBody(url, headers, tag, body, callback);
    }

    /**
     * POST with no body; the pincode is in the path.
     */
    public static void registerPincode(final Context context, final HashMap<String, String> headers, final String tag, final String pincode, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + "/api/v1/pincode/register/" + pincode, headers, tag, null, callback);
    }

    /**
     * POST creates an album; updatePersonalizeAlbum PUTs the same model to the album's own path.
     */
    public static void createPersonalizeAlbum(final Context context, final HashMap<String, String> headers, final String tag, final PersonalizeAlbum model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBody(AppPreferences.getHost(context) + "/api/v1/libraries/personalizeAlbums", headers, tag, model, callback);
    }

    public static void updatePersonalizeAlbum(final Context context, final HashMap<String, String> headers, final String tag, final String id, final PersonalizeAlbum model, final ResponseCallback<String> callback) throws UnsupportedEncodingException {
        sendBodyPut(AppPreferences.getHost(context) + String.format("/api/v1/libraries/personalizeAlbums/%s", id), headers, tag, model, callback);
    }

    /**
     * Every GET in the class goes through here.
     */
    private static <T> void send(final String url, final Map<String, String> headers, final String tag, final ResponseCallback<T> callback) {
        newRequest(url, headers, tag).get(callback);
    }

    /**
     * A null model sends a null body instead of going through toJson, which would otherwise write
     * the four-character text null.
     */
    private static <T> void sendBody(final String url, final Map<String, String> headers, final String tag, final Object model, final ResponseCallback<T> callback) throws UnsupportedEncodingException {
        if(model == null) {
            newRequest(url, headers, tag).body((String)null).post(callback);
        } else {
            newRequest(url, headers, tag).body(toJson(model)).post(callback);
        }
    }

    /**
     * Same null rule as sendBody, for PUT.
     */
    private static <T> void sendBodyPut(final String url, final Map<String, String> headers, final String tag, final Object model, final ResponseCallback<T> callback) throws UnsupportedEncodingException {
        if(model == null) {
            newRequest(url, headers, tag).body((String)null).put(callback);
        } else {
            newRequest(url, headers, tag).body(toJson(model)).put(callback);
        }
    }

    /**
     * Same null rule, for DELETE; several callers use it to send an id array in the body.
     */
    private static <T> void sendBodyDelete(final String url, final Map<String, String> headers, final String tag, final Object model, final ResponseCallback<T> callback) throws UnsupportedEncodingException {
        if(model == null) {
            newRequest(url, headers, tag).body((String)null).delete(callback);
        } else {
            newRequest(url, headers, tag).body(toJson(model)).delete(callback);
        }
    }

    /**
     * Sends a single part named "file" holding the given file.
     */
    private static <T> void sendFile(final String url, final Map<String, String> headers, final String tag, final File file, final ResponseCallback<T> callback) {
        newRequest(url, headers, tag).files(new Pair[]{new Pair("file", file)}).upload(callback);
    }

    /**
     * Hands the file name and data to the builder's download call; only requestUrl uses it.
     */
    private static <T> void sendWithExtras(final String url, final Map<String, String> headers, final String tag, final String filename, final String data, final ResponseCallback<T> callback) {
        newRequest(url, headers, tag).fileName(filename).data(data).download(callback);
    }

    /**
     * The tag is cast to Object before it is handed to the builder.
     */
    private static RequestBuilder newRequest(final String url, final Map<String, String> headers, final String tag) {
        return new RequestBuilder().url(url).headers(headers).tag((Object) tag);
    }

    /**
     * The buffer is sized from available() and filled with one read, then decoded as UTF-8 and
     * parsed with the shared Gson. T comes from the caller's assignment, so type must describe
     * that target.
     */
    private static <T> T loadAsset(final Context context, final String assetName, final Type type) throws IOException {
        InputStream is = context.getAssets().open(assetName);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        String json = new String(buffer, "UTF-8");
        return fromJsonType(json, type);
    }

    /** Absolute URLs are used as given; other paths are resolved against the API root. */
    public static void requestUrl(final Context context, final String url, final HashMap<String, String> headers, final String tag, final String filename, final String data, final ResponseCallback<String> callback) {
        // Any URL starting with "http" is used as given, which covers https too. Otherwise
        // "files/1" becomes host + "/api/v1/files/1".
        if(url.startsWith("http")) {
            sendWithExtras(url, headers, tag, filename, data, callback);
        } else {
            sendWithExtras(AppPreferences.getHost(context) + "/api/v1/" + url, headers, tag, filename, data, callback);
        }
    }

    /**
     * Thin wrappers so that callers parse replies with the same Date handling as this class.
     */
    public static <T> T fromJson(final String json, final Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJsonType(final String json, final Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * getBytes uses the platform default charset and the bytes are decoded as UTF-8; with a UTF-8
     * default, as on Android, the text comes back unchanged.
     */
    public static String toJson(final Object object) throws UnsupportedEncodingException {
        String json = gson.toJson(object);
        json = new String(json.getBytes(), "UTF-8");
        return json;
    }

    /**
     * Dates use DateSerializer when written and DateDeserializer when read.
     */
    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateSerializer());
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        return builder.create();
    }

    // States

    private static boolean tagsLoaded = false;
    /**
     * Both flags turn true only after their asset has parsed, so a failed load leaves them false
     * and the next call tries again.
     */
    private static boolean shopDataLoaded = false;

    /**
     * Null until loadSystemTags succeeds; getFieldValues reads it right after calling that loader.
     */
    private static TagsModel tags;
    /**
     * Filled on the first successful getBanks call and kept afterwards.
     */
    private static ArrayList<BankModel> banks;

    /**
     * This field and the four maps below are all replaced together inside loadShopCategories and
     * stay null until it first succeeds.
     */
    private static LinkedList<CategoryModel> categories = null;
    /**
     * Keyed by parameter key across all categories, so when two categories share a key the later
     * category's values replace the earlier ones.
     */
    private static LinkedHashMap<String, ArrayList<String>> parameterValues = null;
    /**
     * Keyed by category value, in asset order.
     */
    private static LinkedHashMap<String, ArrayList<BusinessTypeModel>> businessTypes = null;
    /**
     * Keyed by business type value, not by category value, even though the lookup parameter below
     * is named categoryValue.
     */
    private static LinkedHashMap<String, ArrayList<SubBusinessTypeModel>> subBusinessTypes = null;
    /**
     * Holds only the categories whose parameter list is non-null.
     */
    private static LinkedHashMap<String, ArrayList<BusinessParameterModel>> businessParameters = null;
    /**
     * Loaded lazily from their own asset files by getCities and getLocation.
     */
    private static LinkedList<CityChooseModel> cities;
    private static LocModel location;

    /** Business types listed in the current shop's specialities come first. */
    public static ArrayList<BusinessTypeModel> getSortedBusinessTypes(final Context context) {
        // With no current shop or an unknown category, the result is an empty list.
        ShortShop shortShop = AppPreferences.getCurrentShop(context);
        // With no current shop, or with a category that has no entry, the result is an empty list.
        ArrayList<BusinessTypeModel> businessTypes = shortShop != null ? getBusinessTypes(context, shortShop.getCategoryId()) : null;
        if(businessTypes == null) {
            return new ArrayList<>();
        }
        // The split keeps the original order within each group; types [a,b,c] with specialities
        // [c] give [c,a,b].
        ArrayList<BusinessTypeModel> businessTypesHave = new ArrayList<>();
        ArrayList<BusinessTypeModel> businessTypesNo = new ArrayList<>();
        ArrayList<String> specialities = new ArrayList<>();
        if(shortShop != null && shortShop.getSpecialities() != null) {
            specialities = shortShop.getSpecialities();
        }
        // Each type is checked against every speciality, and the loop stops at the first equal
        // value.
        for(BusinessTypeModel businessType : businessTypes) {
            boolean result = false;
            for(String speciality : specialities) {
                if(businessType.getValue().equals(speciality)) {
                    result = true;
                    break;
                }
            }
            if(!result) {
                businessTypesNo.add(businessType);
            } else {
                businessTypesHave.add(businessType);
            }
        }
        // A new list is returned, so the cached list in businessTypes is left as it was.
        ArrayList<BusinessTypeModel> result = new ArrayList<>();
        result.addAll(businessTypesHave);
        result.addAll(businessTypesNo);
        return result;
    }

    /**
     * Not synchronized itself, but the loader it calls is, and the same categories list is
     * returned to every caller.
     */
    public static LinkedList<CategoryModel> getCategories(final Context context) {
        loadShopCategories(context);
        return categories;
    }

    /**
     * A failed load returns a fresh empty list without caching it, so the next call reads the
     * asset again.
     */
    public static synchronized ArrayList<BankModel> getBanks(final Context context) {
        if(banks == null) {
            try {
                banks = loadAsset(context, "bank.json", new TypeToken<ArrayList<BankModel>>() {}.getType());
            } catch(IOException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }
        return banks;
    }

    /**
     * Same lazy pattern as getBanks: a successful load is kept, and a failure gives an empty list
     * and is retried next time.
     */
    public static synchronized LinkedList<CityChooseModel> getCities(final Context context) {
        if(cities == null) {
            try {
                cities = loadAsset(context, "city2.json", new TypeToken<LinkedList<CityChooseModel>>() {}.getType());
            } catch(IOException e) {
                e.printStackTrace();
                return new LinkedList<>();
            }
        }
        return cities;
    }

    /**
     * On failure a new, empty LocModel is returned and the asset is read again on the next call.
     */
    public static synchronized LocModel getLocation(final Context context) {
        if(location == null) {
            try {
                location = loadAsset(context, "city3.json", LocModel.class);
            } catch(IOException e) {
                e.printStackTrace();
                return new LocModel();
            }
        }
        return location;
    }

    /**
     * Returns null for a category value that has no entry.
     */
    public static synchronized ArrayList<BusinessTypeModel> getBusinessTypes(final Context context, final String categoryValue) {
        loadShopCategories(context);
        return businessTypes.get(categoryValue);
    }

    /**
     * The argument is matched against business type values; passing a category value finds nothing
     * unless the two happen to be equal.
     */
    public static synchronized ArrayList<SubBusinessTypeModel> getSubBusinessTypes(final Context context, final String categoryValue) {
        loadShopCategories(context);
        return subBusinessTypes.get(categoryValue);
    }

    /**
     * Returns the values from the last category in the asset that defines this parameter key.
     */
    public static synchronized ArrayList<String> getParameterValues(final Context context, final String key) {
        loadShopCategories(context);
        return parameterValues.get(key);
    }

    /**
     * Runs the load at most once after success; an IOException is printed and leaves tags
     * unloaded.
     */
    private static synchronized void loadSystemTags(final Context context) {
        if(!tagsLoaded) {
            try {
                tags = loadAsset(context, "systemTags.json", TagsModel.class);
                tagsLoaded = true;
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * loadAsset runs before any field is replaced, so an IOException leaves every table as it was,
     * null on first use, and leaves the flag false.
     */
    private static synchronized void loadShopCategories(final Context context) {
        if(!shopDataLoaded) {
            try {
                ArrayList<CategoryBusinessModel> categoryBusinessModels = loadAsset(context, "shopCategoryAndBusinessTypes.json", new TypeToken<List<CategoryBusinessModel>>() {}.getType());
                categories = new LinkedList<>();
                parameterValues = new LinkedHashMap<>();
                businessTypes = new LinkedHashMap<>();
                subBusinessTypes = new LinkedHashMap<>();
                businessParameters = new LinkedHashMap<>();
                // Each category adds one CategoryModel holding only its name and value, in asset
                // order.
                for(CategoryBusinessModel categoryBusinessModel : categoryBusinessModels) {
                    String name = categoryBusinessModel.getName();
                    String value = categoryBusinessModel.getValue();
                    CategoryModel category = new CategoryModel();
                    category.setName(name);
                    category.setValue(value);
                    categories.add(category);
                    ArrayList<BusinessParameterModel> parameters = categoryBusinessModel.getBusinessParameters();
                    // A category whose parameter list is null gets no businessParameters entry and
                    // adds nothing to parameterValues.
                    if(parameters != null) {
                        for(BusinessParameterModel parameter : parameters) {
                            String parameterKey = parameter.getKey();
                            ArrayList<String> values = parameter.getValues();
                            parameterValues.put(parameterKey, values);
                        }
                        businessParameters.put(value, parameters);
                    }
                    ArrayList<BusinessTypeModel> businessTypeModels = categoryBusinessModel.getBusinessTypes();
                    // Each category in the asset needs a non-null businessTypes list, because the
                    // loop below iterates over it.
                    businessTypes.put(value, businessTypeModels);
                    for(BusinessTypeModel businessTypeModel : businessTypeModels) {
                        String businessTypeName = businessTypeModel.getValue();
                        ArrayList<SubBusinessTypeModel> subBusinessTypeModels = businessTypeModel.getSubBusinessTypes();
                        // When two categories hold the same business type value, the later
                        // category's sub types replace the earlier ones.
                        subBusinessTypes.put(businessTypeName, subBusinessTypeModels);
                    }
                }
                shopDataLoaded = true;
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The process counts as main only when it has the current pid and its name equals the package
     * name; a secondary process named like "pkg:push" does not match.
     */
    private static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /** Registers for push only from the app's main process. */
    public static void initPush(Context context) {
        // Registration happens only in the main process, so other processes of the app skip it.
        if (isMainProcess(context)) {
            MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
    }
}

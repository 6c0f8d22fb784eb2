package com.lorleria.linkeddesigner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.model.AccessTokenBean;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.HttpClientHelper;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import okhttp3.Request;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * Test helper: starts the server stand-in (stubs/server) on a free port for one test, saves its
 * address as the app's host, logs in as LoginActivity does, and idles the main looper until a
 * callback has run (HttpClientHelper posts callbacks from OkHttp's threads to the main looper).
 * Use: {@code @Rule public final ServerRule server = new ServerRule();}
 */
public class ServerRule extends ExternalResource {
    public ShopServer server;

    /** Captures one call's outcome. */
    public static class Answer extends ResponseCallback<String> {
        public int code;
        public String data;
        public Exception error;
        public boolean done;

        @Override
        public void onSuccess(int code, String data) {
            this.code = code;
            this.data = data;
        }

        @Override
        public void onFailure(int code, Request request, Exception e) {
            this.code = code;
            this.error = e;
        }

        @Override
        public void onComplete() {
            done = true;
        }
    }

    @Override
    protected void before() throws Exception {
        // AppPreferences keeps the SharedPreferences of the first test's application; start afresh.
        Field preferences = AppPreferences.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        server = new ShopServer(0);
        AppPreferences.saveHost(context(), server.host());
    }

    @Override
    protected void after() {
        // Calls still running would answer on the main looper during the next test's set-up.
        try {
            await(() -> HttpClientHelper.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        server.stop();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The headers an authenticated screen sends. */
    public static HashMap<String, String> tokenHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", AppPreferences.getAccessToken(context()));
        return headers;
    }

    /** Logs in through ShopApi.authenticate and saves the token, the account and its first shop, as LoginActivity does. */
    public AccessTokenBean login(String username, String password) throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Username", username);
        headers.put("X-Auth-Password", password);
        Answer answer = new Answer();
        ShopApi.authenticate(context(), headers, "LOGIN_TASK", answer);
        if (await(answer).data == null) {
            throw new AssertionError("login failed: " + answer.code);
        }
        AccessTokenBean token = ShopApi.fromJson(answer.data, AccessTokenBean.class);
        AppPreferences.saveAccessToken(context(), token);
        AppPreferences.saveAccount(context(), token.getAccount());
        ArrayList<ShortShop> shops = token.getAccount().getShortShops();
        if (!shops.isEmpty()) {
            AppPreferences.saveCurrentShop(context(), shops.get(0));
        }
        return token;
    }

    public static Answer await(Answer answer) throws InterruptedException {
        await(() -> answer.done);
        return answer;
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no callback within 10 s");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

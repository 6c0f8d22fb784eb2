package com.lorleria.linkeddesigner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.model.AccessTokenBean;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.HttpClientHelper;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.Request;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import rx.Scheduler;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import shopserver.ShopServer;

/**
 * Test helper: starts the server stand-in (stubs/server) on a free port for one test, saves its
 * address as the app's host, logs in as LoginActivity does, and idles the main looper until a
 * callback has run (HttpClientHelper posts callbacks from OkHttp's threads to the main looper).
 * Before the test ends it lets the app's calls, image loads and compressions finish and runs what
 * they post, and destroys the screens left open (their countdown timers post every second): posted
 * later, it would run in the next test, even before Robolectric has made its application.
 * Use: {@code @Rule public final ServerRule server = new ServerRule();}
 */
public class ServerRule extends ExternalResource {
    public ShopServer server;

    /** Runs the image loader's and RxJava's io work, counting the tasks not yet done. */
    static final AtomicInteger working = new AtomicInteger();
    private static final ExecutorService threads = Executors.newCachedThreadPool();
    /**
     * The count goes up before the task is handed over, so a task that is queued but not yet
     * started still keeps settle waiting.
     */
    private static final Executor background = task -> {
        working.incrementAndGet();
        threads.execute(() -> {
            try {
                task.run();
            } finally {
                working.decrementAndGet();
            }
        });
    };

    static {
        // RxJava's io work runs on the counted executor. The hook is set once for the whole test
        // run.
        Scheduler io = Schedulers.from(background);
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
    }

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
            // await watches done. On failure, data stays null and error holds the cause.
            done = true;
        }
    }

    @Override
    protected void before() throws Exception {
        // AppPreferences keeps the SharedPreferences of the first test's application; start afresh.
        Field preferences = AppPreferences.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        ImageLoader images = ImageLoader.getInstance();
        // An initialized loader is destroyed first, so the new configuration, bound to this test's
        // application, takes effect.
        if (images.isInited()) {
            images.destroy();
        }
        images.init(new ImageLoaderConfiguration.Builder(context()).taskExecutor(background).taskExecutorForCachedImages(background).build());
        // The loader hands each load to its own distributor thread first; it is not configurable.
        Field engine = ImageLoader.class.getDeclaredField("engine");
        engine.setAccessible(true);
        Field distributor = engine.getType().getDeclaredField("taskDistributor");
        distributor.setAccessible(true);
        // From here, every load passes through the counted executor and settle waits for it.
        distributor.set(engine.get(images), background);
        // Port 0 lets the server pick a free port.
        server = new ShopServer(0);
        AppPreferences.saveHost(context(), server.host());
    }

    @Override
    protected void after() {
        try {
            // Settling first means late answers are handled while their screens still exist.
            Screens.settle();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The stages from CREATED to RESTARTED, in declaration order, cover every screen not yet
        // destroyed.
        for (Stage stage : EnumSet.range(Stage.CREATED, Stage.RESTARTED)) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            }
        }
        // The server is stopped last, once nothing waits on a call to it.
        server.stop();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The headers an authenticated screen sends. */
    public static HashMap<String, String> tokenHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // Sends the token that login saved.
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
        // A failed login carries no data, so the status code goes into the message.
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
        // Idling once before the first check lets callbacks already posted count.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no callback within 10 s");
            }
            // Short sleeps let OkHttp's threads and the background threads make progress. The main
            // looper runs on this thread between checks.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

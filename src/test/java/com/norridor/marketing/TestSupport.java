package com.norridor.marketing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.norridor.huibase.BaseViewManager.BaseHuiApp;
import com.norridor.huibase.Utils.CommonPreferences;
import com.norridor.marketing.mainManager.controller.MainActivity;
import com.norridor.marketing.mainManager.controller.MainTabBarController;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

/** Shared steps of the screen tests: the stand-in server, the main looper, taps and a signed-in user. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the backend stand-in on the port of the app's own setting. */
    public static void startServer() {
        StubServer.start(Uri.parse(app().getString(R.string.app_server_url)).getPort());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the app's requests run on a worker thread. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    private static long lastClick;

    /** A tap, past the app's double-tap guards (they read the wall clock). */
    public static void click(View view) {
        long wait = lastClick + 1050 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        lastClick = System.currentTimeMillis();
        view.performClick();
        idle();
    }

    /** The text of a view in a list row, after laying the list out. */
    public static String rowText(RecyclerView list, int position, int viewId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    /** Posts to the stand-in as the app does and returns the reply text. */
    public static String post(String path, JSONObject data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app().getString(R.string.app_server_url) + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(data.toString(), "UTF-8")).getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    /** Registers the phone on the stand-in and stores it as the signed-in user, as a sign-in would. */
    public static String signIn(String phone, String password) throws Exception {
        JSONObject user = registered(phone, password);
        new CommonPreferences(app()).saveUserLoginInfo(user.getString("id"), user.getString("username"),
                user.optString("nickname"), user.optString("headimg"), user.optString("companyname"), user.optString("post"));
        return user.getString("id");
    }

    /** Registers the phone on the stand-in (unit 1001), not signed in on the device; returns the user id. */
    public static String register(String phone, String password) throws Exception {
        return registered(phone, password).getString("id");
    }

    private static JSONObject registered(String phone, String password) throws Exception {
        startServer();
        post("SendMobileVerifyCode.ashx", new JSONObject().put("phone", phone));
        String code = StubServer.lastSmsCode(phone);
        post("RegisterUserInfo.ashx", new JSONObject().put("phone", phone).put("pwd", MD5.md5(password)).put("company", "1001").put("code", code));
        return new JSONObject(post("UserLoginOfVerifyCode.ashx", new JSONObject().put("phone", phone).put("code", code)))
                .getJSONArray("data").getJSONObject(0);
    }

    /** A tap that leads to a toast, maybe after a request; returns the toast's text. */
    public static String clickForToast(View view) {
        int shown = ShadowToast.shownToastCount();
        click(view);
        waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the main screen on tab index and returns that tab's fragment (tabs switch through the tab host). */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T mainTab(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getmFragmentTabHost().setCurrentTab(index);
        idle();
        return (T) main.getSupportFragmentManager().findFragmentByTag(MainTabBarController.getTabText()[index]);
    }

    /** Waits until the activity has started a matching intent, passing over others (such as the update screen). */
    public static Intent started(Activity from, Predicate<Intent> which) {
        Intent[] found = new Intent[1];
        waitFor("a started activity", () -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (which.test(i)) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the activity to start the given screen and returns the intent. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        return started(from, i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
    }

    /** Runs the steps with the app's server out of reach (a closed port), so its requests fail as with no network. */
    public static void offline(Runnable steps) {
        String url = BaseHuiApp.APP_SERVER_URL;
        BaseHuiApp.APP_SERVER_URL = "http://127.0.0.1:1/";
        try {
            steps.run();
        } finally {
            BaseHuiApp.APP_SERVER_URL = url;
        }
    }

    /** Opens the screen with the server out of reach and returns it once its first request has failed (a toast shows). */
    public static <T extends Activity> T openedOffline(Class<T> screen, Intent intent) {
        List<T> opened = new ArrayList<>();
        offline(() -> {
            int shown = ShadowToast.shownToastCount();
            opened.add(Robolectric.buildActivity(screen, intent).setup().get());
            waitFor("the failure", () -> ShadowToast.shownToastCount() > shown);
        });
        return opened.get(0);
    }

    /** Whether the loading dialog of a screen (a BaseActivity or BaseFragment) shows. */
    public static boolean loadingShows(Object screen) {
        try {
            for (Class<?> c = screen.getClass(); ; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals("dialog") && android.app.Dialog.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        return ((android.app.Dialog) f.get(screen)).isShowing();
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets a refresh layout's animations end (it takes a pull only at rest), then pulls (autoRefresh, autoLoadMore). */
    public static void pull(Runnable pull) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        pull.run();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** A pull with the server out of reach, up to its failure notice. */
    public static void pullOffline(Runnable pull) {
        offline(() -> {
            int shown = ShadowToast.shownToastCount();
            pull(pull);
            waitFor("the failure", () -> ShadowToast.shownToastCount() > shown);
        });
    }
}

/*
 * Drives MainActivity under Robolectric with a signed-in user and checks the update screen it
 * starts on launch, the switch between its five tabs, the double back press that finishes it, and
 * the update dialog that saves an APK into the app's external files directory. The second test
 * compares the home fragment's banner entries with what GetCarouselMapList.ashx returns, then
 * opens the screen again with the server out of reach. The version entry replaced through
 * StubServer.publishVersion is published back in a finally block, so later launches see the
 * earlier entry again.
 */
package com.norridor.marketing.mainManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norridor.banner.Banner;
import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.homeManager.model.HomeBannerModel;
import com.norridor.marketing.mainManager.controller.MainActivity;
import com.norridor.marketing.mainManager.controller.MainTabBarController;
import com.norridor.marketing.mainManager.controller.UpdateAppActivity;
import com.norridor.marketing.mainManager.fragment.HomeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import stubserver.StubServer;

/** The five tabs, back twice to exit, the update check; the home banner. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsBackToExitAndUpdate() throws Exception {
        TestSupport.signIn("13900030001", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // Robolectric's getNextStartedActivity consumes the intent it returns, so the lambda
        // stores the first non-null one in next[0] instead of asking twice; the one-slot array is
        // needed because a lambda may only capture effectively final locals.
        TestSupport.waitFor("update screen", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(UpdateAppActivity.class.getName(), next[0].getComponent().getClassName());

        // the five tabs switch to their fragments
        String[] tabs = MainTabBarController.getTabText();
        // Going from the last tab down to the first ends on tab 0. Each step checks the host's
        // current tag and that the fragment found under the same text has the class at that index
        // of getFragments().
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.getmFragmentTabHost().setCurrentTab(i);
            TestSupport.idle();
            assertEquals(tabs[i], main.getmFragmentTabHost().getCurrentTabTag());
            assertEquals(MainTabBarController.getFragments()[i],
                    main.getSupportFragmentManager().findFragmentByTag(tabs[i]).getClass());
        }

        // one back only warns, the second within the window exits
        main.onBackPressed();
        // The first onBackPressed only shows this toast and leaves the activity running; the
        // second press, made straight after, marks it finishing.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // the update dialog shows the stand-in's version and downloads its APK
        UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class, next[0]).setup().get();
        DialogFragment dialog = (DialogFragment) update.getFragmentManager().findFragmentByTag("update");
        View root = dialog.getDialog().getWindow().getDecorView();
        // find matches views whose text contains the given text, so the remark lines must appear
        // joined by newlines inside one view.
        assertNotNull(find(root, "发现新版本 1.1.0"));
        assertNotNull(find(root, "名片识别更准确\n新增业务录入\n修复已知问题"));
        TestSupport.click(find(root, "更新"));
        // Finishing the activity marks the end of the download; the saved file, named from the
        // version, must equal the APK under stubs/server/data/AppApk byte for byte.
        TestSupport.waitFor("download", update::isFinishing);
        File apk = new File(update.getExternalFilesDir(null), "marketing-1.1.0.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/AppApk/marketing-1.1.0.apk")),
                Files.readAllBytes(apk.toPath()));

        // a "系统升级" entry shows a notice that cannot be closed, and no update screen
        String release = StubServer.publishVersion("{\"apkversionShow\":\"系统升级\",\"apkversionInt\":\"99\","
                + "\"upgradeType\":true,\"remark\":[\"系统维护中\",\"请稍后再试\"],\"apkPath\":\"\"}");
        // The value publishVersion returns is published again in finally, whatever the assertions
        // do.
        try {
            // Counting the dialogs already shown lets the wait skip older ones, such as the update
            // dialog, and only accept a newer dialog that holds the notice title view.
            int shown = ShadowDialog.getShownDialogs().size();
            MainActivity locked = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestSupport.waitFor("notice", () -> ShadowDialog.getShownDialogs().size() > shown
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogO_title) != null);
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals("系统升级", ((TextView) notice.findViewById(R.id.tvDialogO_title)).getText().toString());
            assertEquals("系统维护中, 请稍后再试", ((TextView) notice.findViewById(R.id.tvDialogO_message)).getText().toString());
            // For this entry the button row is gone and the dialog cannot be cancelled; no
            // UpdateAppActivity is started either.
            assertEquals(View.GONE, notice.findViewById(R.id.llDialogO_button).getVisibility());
            assertFalse(shadowOf(notice).isCancelable());
            assertNull(shadowOf(locked).getNextStartedActivity());
        } finally {
            StubServer.publishVersion(release);
        }
    }

    @Test
    public void homeBannerHoldsServerBanners() throws Exception {
        TestSupport.signIn("13900030002", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("名片识别");
        Banner<?, ?> banner = home.getView().findViewById(R.id.banner_home);
        TestSupport.waitFor("banner", () -> banner.getAdapter() != null && banner.getRealCount() > 0);

        // The endpoint is posted directly with an empty body; the banner must hold at least two
        // entries, as many as served, with each imgurl in the same order.
        JSONArray served = new JSONObject(TestSupport.post("GetCarouselMapList.ashx", new JSONObject()))
                .getJSONArray("data");
        assertTrue(served.length() >= 2);
        assertEquals(served.length(), banner.getRealCount());
        for (int i = 0; i < served.length(); i++) {
            String path = ((HomeBannerModel.DataBean) banner.getAdapter().getData(i)).getImgurl();
            assertEquals(served.getJSONObject(i).getString("imgurl"), path);
        }

        TestSupport.offline(() -> { // with the server out of reach the banner's loading notice closes
            MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
            HomeFragment failed = (HomeFragment) offline.getSupportFragmentManager().findFragmentByTag("名片识别");
            TestSupport.waitFor("the notice closed", () -> !TestSupport.loadingShows(failed));
        });
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT collects every view under root whose text
     * contains the given text, ignoring case; the first match is returned, or null when none
     * matches.
     */
    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }
}

package com.norridor.marketing.loginManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.norridor.huibase.Utils.CommonPreferences;
import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.loginManager.controller.LoginActivity;
import com.norridor.marketing.loginManager.controller.SplashActivity;
import com.norridor.marketing.mainManager.controller.MainActivity;
import com.norridor.marketing.mainManager.controller.MarketApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The app starts at its launcher, asks for privacy consent once, then routes to sign-in or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunAsksConsentAndLaterRunsRouteByUser() {
        assertTrue(TestSupport.app() instanceof MarketApp);

        // first run: refusing the privacy dialog closes the app
        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        TestSupport.click(privacy.findViewById(R.id.tvPrivacy_cancel));
        assertTrue(refused.isFinishing());
        assertFalse(new CommonPreferences(refused).getIsAgreement());

        // agreeing stores the consent and goes on to sign-in
        SplashActivity agreed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvPrivacy_agree));
        assertTrue(new CommonPreferences(agreed).getIsAgreement());
        assertEquals(LoginActivity.class.getName(), shadowOf(agreed).getNextStartedActivity().getComponent().getClassName());

        // a later run with a signed-in user skips the dialog and goes to the main screen after the countdown
        new CommonPreferences(agreed).saveUserLoginInfo("7", "13800000001", "", "", "", "");
        int dialogs = ShadowDialog.getShownDialogs().size();
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(later).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}

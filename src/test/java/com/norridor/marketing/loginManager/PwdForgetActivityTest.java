/*
 * Drives a password reset end to end against StubServer. LoginActivity's forget link starts
 * PwdForgetActivity for a result. The SMS code request is tried first with the server out of reach
 * and then for real, and the new password is saved. The reset's result intent is then handed back
 * to the same LoginActivity instance. The login screen stays alive throughout, so its fields, the
 * shared CommonPreferences and the captured IntentForResult join the two halves. The old-password
 * attempt runs before receiveResult, while the user is still signed out.
 */
package com.norridor.marketing.loginManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.huibase.Utils.CommonPreferences;
import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.loginManager.controller.LoginActivity;
import com.norridor.marketing.loginManager.controller.PwdForgetActivity;
import com.norridor.marketing.mainManager.controller.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** A password reset by SMS code; the old password stops working and Login signs in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class PwdForgetActivityTest {

    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        String phone = "13900010031";
        // register returns the new user's id, kept to compare with the id stored in preferences
        // after the final sign-in.
        String id = TestSupport.register(phone, "old0031");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.click(login.findViewById(R.id.tvLogin_forget));
        // The forget link starts the reset screen for a result; the captured request is reused in
        // receiveResult so the answer reaches the same request.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The test pins the request code LoginActivity uses for this launch.
        assertEquals(4004, started.requestCode);
        // Building from started.intent gives the reset screen whatever extras LoginActivity put in
        // the launch.
        PwdForgetActivity reset = Robolectric.buildActivity(PwdForgetActivity.class, started.intent).setup().get();
        TextView send = reset.findViewById(R.id.tvPwdF_code);

        // with the server out of reach the failure shows and the loading dialog closes again
        ((EditText) reset.findViewById(R.id.etPwdF_phone)).setText(phone);
        // offline runs the tap with the server out of reach; the expected toast is the app's
        // network_error string.
        TestSupport.offline(() -> assertEquals(reset.getString(R.string.network_error), TestSupport.clickForToast(send)));
        // The failure path has to dismiss the loading dialog as well as show the toast.
        assertFalse(TestSupport.loadingShows(reset));

        TestSupport.click(send);
        // This loading dialog is captured right after the tap, so the wait checks that it closed
        // and not whichever dialog is latest later.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Both conditions are needed: the code exists on the server, and the app has finished
        // handling the reply.
        TestSupport.waitFor("code sent", () -> StubServer.lastSmsCode(phone) != null && !loading.isShowing());
        // the server checks the code itself: a reset without it is refused
        assertEquals(0, new JSONObject(TestSupport.post("ResetUserPassword.ashx", new JSONObject().put("phone", phone).put("pwd", "x"))).getInt("status"));
        ((EditText) reset.findViewById(R.id.etPwdF_code)).setText(StubServer.lastSmsCode(phone));
        TextView save = reset.findViewById(R.id.tvPwdF_save);
        // A code without a new password is refused with a prompt toast.
        assertEquals("请输入重置的新密码", TestSupport.clickForToast(save));

        ((EditText) reset.findViewById(R.id.etPwdF_reset)).setText("new0031");
        // A successful save toasts, finishes the screen and returns RESULT_OK with "Phone" and
        // "Password" extras.
        assertEquals("密码重置成功", TestSupport.clickForToast(save));
        assertTrue(reset.isFinishing());
        Intent result = shadowOf(reset).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertEquals(phone, result.getStringExtra("Phone"));
        assertEquals("new0031", result.getStringExtra("Password"));

        // the old password no longer signs in
        ((EditText) login.findViewById(R.id.etLogin_name)).setText(phone);
        ((EditText) login.findViewById(R.id.etLogin_pwd)).setText("old0031");
        TestSupport.click(login.findViewById(R.id.ivLogin_agree));
        // The old password now gets the wrong-credentials toast.
        assertEquals("账号密码错误", TestSupport.clickForToast(login.findViewById(R.id.tvLogin_login)));
        CommonPreferences prefs = new CommonPreferences(login);
        // The failed attempt leaves the signed-in flag unset, so the later assertTrue shows that
        // the flag comes from the result-driven sign-in.
        assertFalse(prefs.getIsLoginTag());

        // LoginActivity signs in with the returned new password
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, result);
        // Sign-in after the result completes asynchronously, so the test waits for the login
        // screen to finish.
        TestSupport.waitFor("sign-in", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getIsLoginTag());
        // The stored id matches the one register returned, so the same account was signed in.
        assertEquals(id, prefs.getUserId());
    }
}

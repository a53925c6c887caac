/*
 * Two tests drive LoginActivity against the stub server. The first walks the password form's
 * checks on one screen instance, each step relying on state the previous one left: the ticked
 * agreement and the cleared name field. The second points BaseHuiApp.APP_SERVER_URL at a port that
 * has just been closed, to check the shared failure path. It restores the URL in finally so that
 * later tests reach the server again.
 */
package com.norridor.marketing.loginManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.huibase.BaseViewManager.BaseHuiApp;
import com.norridor.huibase.Utils.CommonPreferences;
import com.norridor.huibase.Utils.DialogToast.SelfTwoButtonDialog;
import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.loginManager.controller.LoginActivity;
import com.norridor.marketing.loginManager.controller.RegisterActivity;
import com.norridor.marketing.mainManager.controller.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** Password sign-in checks its fields and the agreement, offers registration, and signs a known user in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void checksInputsOffersRegistrationAndSignsIn() throws Exception {
        // register leaves nothing in preferences, so the stored user seen at the end can only come
        // from this form.
        String id = TestSupport.register("13900010001", "pw0001");
        // A fixed ANDROID_ID makes the stored device id checkable: login name followed by it gives
        // 13900010001dev42.
        Settings.Secure.putString(TestSupport.app().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.etLogin_name);
        EditText pwd = login.findViewById(R.id.etLogin_pwd);
        TextView submit = login.findViewById(R.id.tvLogin_login);

        pwd.setText("pw0001");
        // The name is empty, so the form is refused before any request is made.
        assertEquals("请填写用户名/手机号", TestSupport.clickForToast(submit));

        // agreement not ticked
        name.setText("13900010002");
        // This phone is unknown, but the unticked agreement stops the submit first.
        TestSupport.click(submit);
        Dialog agree = ShadowDialog.getLatestDialog();
        assertTrue(agree.isShowing());
        assertEquals("请先阅读并同意用户协议~", message(agree));
        TestSupport.click(agree.findViewById(R.id.huibase_btn_yes));
        // The agreement is ticked here and stays ticked for the rest of the test.
        TestSupport.click(login.findViewById(R.id.ivLogin_agree));

        // unknown phone: the offer to register opens RegisterActivity with the phone
        TestSupport.click(submit);
        // The reply comes from a worker thread, so the looper is run until the latest dialog is
        // the two-button register offer.
        TestSupport.waitFor("register offer", () -> ShadowDialog.getLatestDialog() instanceof SelfTwoButtonDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("手机号不存在，立即去注册", message(offer));
        TestSupport.click(offer.findViewById(R.id.huibase_btn_yes));
        ShadowActivity.IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        assertEquals("13900010002", register.intent.getStringExtra("Phone"));
        // The offer passes the phone on to RegisterActivity and empties the name field.
        assertEquals("", name.getText().toString());

        // known phone, wrong password
        name.setText("13900010001");
        pwd.setText("pw9999");
        assertEquals("账号密码错误", TestSupport.clickForToast(submit));
        CommonPreferences prefs = new CommonPreferences(login);
        // A refused password must leave the login flag unset.
        assertFalse(prefs.getIsLoginTag());

        // right password: the user is stored and the main screen opens
        pwd.setText("pw0001");
        TestSupport.click(submit);
        // The screen finishes only after the reply, so it is polled for.
        TestSupport.waitFor("sign-in", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getIsLoginTag());
        assertEquals(id, prefs.getUserId());
        assertEquals("13900010001", prefs.getUserLoginName());
        assertEquals("13900010001dev42", prefs.getAndroidDeviceId());
    }

    /** The request path every screen rests on: a server that cannot be reached ends in onFailure's notice. */
    @Test
    public void unreachableServerShowsNetworkError() throws Exception {
        String base = BaseHuiApp.APP_SERVER_URL;
        int closedPort;
        // Port 0 takes a free port, and the try block closes it again, so connections to it are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Only the port changes; the host and path of the server URL stay the same.
        BaseHuiApp.APP_SERVER_URL = Uri.parse(base).buildUpon().encodedAuthority(Uri.parse(base).getHost() + ":" + closedPort).toString();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.etLogin_name)).setText("13900010009");
            ((EditText) login.findViewById(R.id.etLogin_pwd)).setText("pw0009");
            TestSupport.click(login.findViewById(R.id.ivLogin_agree));
            assertEquals(login.getString(R.string.network_error), TestSupport.clickForToast(login.findViewById(R.id.tvLogin_login)));
            assertFalse(new CommonPreferences(login).getIsLoginTag());
            // After the failure notice the loading dialog must be closed.
            assertFalse(TestSupport.loadingShows(login));
        } finally {
            BaseHuiApp.APP_SERVER_URL = base;
        }
    }

    /**
     * Unlike the helper in the card test, this one expects a dialog that has a message view and
     * does not check for null.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.huibase_tv_message)).getText().toString();
    }
}

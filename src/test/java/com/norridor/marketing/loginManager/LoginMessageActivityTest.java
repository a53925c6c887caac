/*
 * Reaches LoginMessageActivity through LoginActivity's SMS link, then runs a bad phone, an offline
 * send, a real send with its countdown, a wrong code and the right code. StubServer.lastSmsCode
 * reads the code the server generated, so the test types what a user would receive. A successful
 * sign-in finishes both the SMS screen and the login screen that opened it.
 */
package com.norridor.marketing.loginManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.huibase.Utils.CommonPreferences;
import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.loginManager.controller.LoginActivity;
import com.norridor.marketing.loginManager.controller.LoginMessageActivity;
import com.norridor.marketing.mainManager.controller.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** SMS-code sign-in checks the phone, sends a code, rejects a wrong one and signs in with the sent one. */
@RunWith(RobolectricTestRunner.class)
public class LoginMessageActivityTest {

    @Test
    public void signsInWithTheSentCode() throws Exception {
        String phone = "13900010011";
        // register stores nothing on the device, so the signed-in state checked at the end comes
        // from this screen.
        String id = TestSupport.register(phone, "pw0011");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.click(login.findViewById(R.id.tvLogin_message));
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // LoginActivity starts the SMS screen for a result with request code 4003.
        assertEquals(4003, started.requestCode);
        LoginMessageActivity sms = Robolectric.buildActivity(LoginMessageActivity.class, started.intent).setup().get();
        EditText phoneField = sms.findViewById(R.id.etMessage_phone);
        EditText codeField = sms.findViewById(R.id.etMessage_code);
        TextView send = sms.findViewById(R.id.tvMessage_code);
        TextView submit = sms.findViewById(R.id.tvMessage_submit);

        phoneField.setText("1390001001");
        // Ten digits are refused locally, before any request.
        assertEquals("手机号格式不正确", TestSupport.clickForToast(send));

        // with the server out of reach the loading dialog closes again
        phoneField.setText(phone);
        TestSupport.offline(() -> assertEquals(sms.getString(R.string.network_error), TestSupport.clickForToast(send)));
        // The failed send must close the loading dialog.
        assertFalse(TestSupport.loadingShows(sms));

        // a code is sent and the button counts down
        TestSupport.click(send);
        // Right after the tap the latest dialog is the loading dialog. Waiting both for the
        // recorded code and for that dialog to close means the reply has been handled.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor("code sent", () -> StubServer.lastSmsCode(phone) != null && !loading.isShowing());
        assertEquals("60s后重新获取", send.getText().toString());
        // The countdown starts at 60 seconds and the button stays disabled while it runs.
        assertFalse(send.isEnabled());
        String code = StubServer.lastSmsCode(phone);
        // the server checks the code itself: a sign-in by phone alone is refused
        assertEquals(0, new JSONObject(TestSupport.post("UserLoginOfVerifyCode.ashx", new JSONObject().put("phone", phone))).getInt("status"));

        // Whichever code was sent, this picks a six-digit code that differs from it.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码输入不正确", TestSupport.clickForToast(submit));

        codeField.setText(code);
        // The agreement is ticked only now, just before the sign-in that must succeed.
        TestSupport.click(sms.findViewById(R.id.ivMessage_agree));
        TestSupport.click(submit);
        TestSupport.waitFor("sign-in", sms::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
        // Signing in also finishes the login screen that opened this one.
        assertTrue(login.isFinishing());
        CommonPreferences prefs = new CommonPreferences(sms);
        assertTrue(prefs.getIsLoginTag());
        assertEquals(id, prefs.getUserId());
        assertEquals(phone, prefs.getUserLoginName());
    }
}

/*
 * Drives registration against StubServer. A phone is registered first through TestSupport so that
 * the known-phone branch can be reached. LoginActivity then starts RegisterActivity for a result,
 * and RegisterActivity starts CompanyListActivity for the unit. Each result is handed back by hand
 * with receiveResult, chaining list → register → login. Along the way, the offline paths of the
 * code request and of the unit list are checked to close their loading dialogs. StubServer is also
 * called directly to show that it refuses a registration without the SMS code.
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

import androidx.recyclerview.widget.RecyclerView;

import com.norridor.huibase.Utils.CommonPreferences;
import com.norridor.huibase.Utils.DialogToast.SelfOneButtonDialog;
import com.norridor.huibase.Utils.DialogToast.SelfTwoButtonDialog;
import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.loginManager.controller.CompanyListActivity;
import com.norridor.marketing.loginManager.controller.LoginActivity;
import com.norridor.marketing.loginManager.controller.RegisterActivity;
import com.norridor.marketing.mainManager.controller.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Registration refuses a known phone and unequal passwords, takes the unit from the list, then Login signs in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void registersWithPickedUnitAndLoginSignsIn() throws Exception {
        // This user exists only so that its phone counts as registered; the SMS code sent for it
        // is the baseline for showing no new code goes out.
        TestSupport.register("13900010021", "pw0021");
        String phone = "13900010022";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.click(login.findViewById(R.id.tvLogin_register));
        // The register link starts RegisterActivity for a result; toRegister is kept for the final
        // receiveResult.
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
        EditText phoneField = register.findViewById(R.id.etRegister_phone);
        TextView send = register.findViewById(R.id.tvRegister_code);

        // a phone already registered: no code, the offer to sign in instead
        String known = StubServer.lastSmsCode("13900010021"); // sent by TestSupport.register
        phoneField.setText("13900010021");
        TestSupport.click(send);
        // A known phone yields a two-button dialog instead of an SMS; the wait covers the
        // asynchronous server check.
        TestSupport.waitFor("known-phone notice", () -> ShadowDialog.getLatestDialog() instanceof SelfTwoButtonDialog);
        assertEquals("手机号已注册，是否直接登陆", LoginActivityTest.message(ShadowDialog.getLatestDialog()));
        // Declining closes the offer without signing in.
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.huibase_btn_no));
        // The server's latest code for that phone is still the one from register, so no new SMS
        // was sent.
        assertEquals(known, StubServer.lastSmsCode("13900010021"));

        // with the server out of reach the loading dialog closes again
        phoneField.setText(phone);
        // With the server out of reach, the code request ends in the app's network_error toast.
        TestSupport.offline(() -> assertEquals(register.getString(R.string.network_error), TestSupport.clickForToast(send)));
        // The failed request has to leave no loading dialog showing.
        assertFalse(TestSupport.loadingShows(register));

        TestSupport.click(send);
        // The dialog is captured right after the tap so the wait checks this one closed.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Waits for both the code on the server and the app's handling of the reply.
        TestSupport.waitFor("code sent", () -> StubServer.lastSmsCode(phone) != null && !loading.isShowing());
        // the server checks the code itself: a registration without it is refused
        assertEquals(0, new JSONObject(TestSupport.post("RegisterUserInfo.ashx", new JSONObject().put("phone", phone).put("pwd", "x").put("company", "1001"))).getInt("status"));

        // the unit list with the server out of reach: its loading dialog closes again
        TestSupport.offline(() -> {
            // A separate list screen is built while offline; its unit request fails
            // asynchronously, and the wait checks that its loading dialog closes.
            CompanyListActivity down = Robolectric.buildActivity(CompanyListActivity.class).setup().get();
            TestSupport.waitFor("loading closed", () -> !TestSupport.loadingShows(down));
        });

        // the unit, picked in CompanyListActivity (second row)
        TestSupport.click(register.findViewById(R.id.llRegister_company));
        // Tapping the unit row starts CompanyListActivity for a result.
        ShadowActivity.IntentForResult toList = shadowOf(register).getNextStartedActivityForResult();
        CompanyListActivity list = Robolectric.buildActivity(CompanyListActivity.class, toList.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view_list);
        // The server's unit list has five entries; rows exist only once the asynchronous load has
        // filled the adapter.
        TestSupport.waitFor("units", () -> rows.getAdapter().getItemCount() == 5);
        // Tapping position 1 picks the second unit and finishes the list; its result code and
        // intent are forwarded to the register screen unchanged.
        TestSupport.click(rows.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(list.isFinishing());
        shadowOf(register).receiveResult(toList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The company label shows the picked unit's name.
        assertEquals("青岛市市南区分公司", ((TextView) register.findViewById(R.id.tvRegister_company)).getText().toString());

        ((EditText) register.findViewById(R.id.etRegister_code)).setText(StubServer.lastSmsCode(phone));
        ((EditText) register.findViewById(R.id.etRegister_pwd)).setText("pw0022");
        ((EditText) register.findViewById(R.id.etRegister_second)).setText("pw0023");
        TextView submit = register.findViewById(R.id.tvRegister_submit);
        // Unequal passwords are refused with a toast, even with a valid code and unit.
        assertEquals("密码不一致", TestSupport.clickForToast(submit));

        ((EditText) register.findViewById(R.id.etRegister_second)).setText("pw0022");
        TestSupport.click(submit);
        // Success shows a one-button dialog; the screen finishes only once it is confirmed.
        TestSupport.waitFor("registered", () -> ShadowDialog.getLatestDialog() instanceof SelfOneButtonDialog);
        assertEquals("注册成功，请登录", LoginActivityTest.message(ShadowDialog.getLatestDialog()));
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.huibase_btn_yes));
        assertTrue(register.isFinishing());
        Intent result = shadowOf(register).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(phone, result.getStringExtra("Phone"));
        // The result carries the typed phone and password as "Phone" and "Password".
        assertEquals("pw0022", result.getStringExtra("Password"));

        // LoginActivity signs the new user in with the returned phone and password
        shadowOf(login).receiveResult(toRegister.intent, Activity.RESULT_OK, result);
        // LoginActivity signs in with the returned credentials asynchronously.
        TestSupport.waitFor("sign-in", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        CommonPreferences prefs = new CommonPreferences(login);
        assertTrue(prefs.getIsLoginTag());
        assertEquals(phone, prefs.getUserLoginName());
        // The stored unit name equals the one picked in the list, so the choice travelled from
        // list to server to sign-in.
        assertEquals("青岛市市南区分公司", prefs.getUserCompanyName());
    }
}

/*
 * Exercises four actions of the Mine tab; each test signs in with its own account and opens the
 * tab through TestSupport.mainTab(4). Dialing checks the intent action and tel: data from both the
 * row and DialogPhoneService. The download test fails once offline, then answers the confirm
 * dialog three times. Sign-out and removal check the started LoginActivity, the login flag in
 * CommonPreferences and, last, the server's answer to a login with the removed account.
 * removeAccount drives the removal dialogs for all three password attempts.
 */
package com.norridor.marketing.mineManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.norridor.huibase.Utils.CommonPreferences;
import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.loginManager.controller.LoginActivity;
import com.norridor.marketing.mainManager.controller.MarketApp;
import com.norridor.marketing.mainManager.fragment.MineFragment;
import com.norridor.marketing.mineManager.controller.DialogPhoneService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** In the Mine tab: customer-service call, file download, sign-out and account removal. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /** The customer-service row and the service dialog both dial the service number. */
    @Test
    public void serviceRowDialsServiceNumber() throws Exception {
        TestSupport.signIn("13900050003", "pass5003");
        MineFragment mine = TestSupport.mainTab(4);
        TestSupport.click(mine.getView().findViewById(R.id.llMine_ke_fu));
        // The row starts ACTION_DIAL, while the dialog's phone view starts ACTION_CALL; both carry
        // tel: followed by MarketApp.servicePhoneNo.
        Intent dial = TestSupport.started(mine.getActivity(), i -> Intent.ACTION_DIAL.equals(i.getAction()));
        assertEquals("tel:" + MarketApp.servicePhoneNo, dial.getDataString());

        DialogPhoneService service = new DialogPhoneService(mine.getActivity());
        service.showDialogView();
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvService_phone));
        Intent call = TestSupport.started(mine.getActivity(), i -> Intent.ACTION_CALL.equals(i.getAction()));
        assertEquals("tel:" + MarketApp.servicePhoneNo, call.getDataString());
    }

    /** The file's address comes from the server; "返回" downloads nothing, "下载" once, then "已经下载". */
    @Test
    public void downloadsTheFileOnce() throws Exception {
        TestSupport.signIn("13900050004", "pass5004");
        // The file is written under external storage, so both storage permissions are granted
        // before any tap.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MineFragment mine = TestSupport.mainTab(4);
        // The first tap happens offline and fails with a toast before any confirm dialog is
        // needed.
        TestSupport.offline(() -> TestSupport.clickForToast(mine.getView().findViewById(R.id.llMine_fang_an)));
        assertFalse(TestSupport.loadingShows(mine)); // the failed request's wait notice is closed
        File file = new File(Environment.getExternalStorageDirectory(), "data/marketing-plan.pdf");
        // The answers run in order: 返回 declines and leaves no file, the first 下载 shows 下载成功！ and
        // the second shows 已经下载！.
        String[] answers = {"返回", "下载成功！", "已经下载！"};
        for (String answer : answers) {
            TestSupport.click(mine.getView().findViewById(R.id.llMine_fang_an));
            // Each tap must show the fragment's dialogConfirm again before it is answered.
            TestSupport.waitFor("the confirmation", () -> mine.dialogConfirm != null && mine.dialogConfirm.isShowing());
            if (answer.equals("返回")) {
                TestSupport.click(mine.dialogConfirm.findViewById(R.id.huibase_btn_no));
                assertFalse(file.exists());
            } else {
                TestSupport.click(mine.dialogConfirm.findViewById(R.id.huibase_btn_yes));
                TestSupport.waitFor(answer, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
            }
        }
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/Download/marketing-plan.pdf")),
                Files.readAllBytes(file.toPath()));
    }

    /**
     * Taps the removal row, confirms, types the password into the alert dialog and presses its
     * positive button. The final confirmation is pressed only for a non-empty password, because an
     * empty one is already refused with a toast.
     */
    private static void removeAccount(MineFragment mine, String password) {
        TestSupport.click(mine.getView().findViewById(R.id.llMine_writeoff));
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.huibase_btn_yes));
        AlertDialog askPassword = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) askPassword.findViewById(R.id.et_writeoff_pwd_text)).setText(password);
        TestSupport.click(askPassword.getButton(AlertDialog.BUTTON_POSITIVE));
        if (!password.isEmpty()) {
            Dialog sure = ShadowDialog.getLatestDialog();
            TestSupport.click(sure.findViewById(R.id.huibase_btn_yes));
        }
    }

    /** Sign-out returns to Login; removal refuses a missing or wrong password and deletes the account with the right one. */
    @Test
    public void signsOutAndRemovesAccount() throws Exception {
        String phone = "13900050005";
        TestSupport.signIn(phone, "pass5005");
        MineFragment mine = TestSupport.mainTab(4);
        Activity main = mine.getActivity();
        TestSupport.click(mine.getView().findViewById(R.id.llMine_exit));
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.huibase_btn_yes));
        TestSupport.started(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Sign-out clears the login flag, finishes the main activity and starts LoginActivity.
        assertFalse(new CommonPreferences(main).getIsLoginTag());

        TestSupport.signIn(phone, "pass5005");
        mine = TestSupport.mainTab(4);
        main = mine.getActivity();
        removeAccount(mine, "");
        assertEquals("您没有输入密码！无法执行删除操作！", ShadowToast.getTextOfLatestToast());
        removeAccount(mine, "wrong5005");
        TestSupport.waitFor("the refusal", () -> "密码错误，注销失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong password the user stays signed in locally.
        assertTrue(new CommonPreferences(main).getIsLoginTag());

        removeAccount(mine, "pass5005");
        TestSupport.waitFor("the removal", () -> "账号已注销".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TestSupport.loadingShows(mine));
        TestSupport.started(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(new CommonPreferences(main).getIsLoginTag());
        // The server is asked to log in with the removed account's MD5-hashed password; status 0
        // shows it no longer accepts it.
        JSONObject login = new JSONObject(TestSupport.post("UserLoginOfPassword.ashx",
                new JSONObject().put("phone", phone).put("pwd", MD5.md5("pass5005"))));
        assertEquals(0, login.getInt("status"));
    }
}

/*
 * Checks the follow-up entry list of one lead and the form it opens for adding and editing. The
 * lead and two entries are created by posting straight to the server endpoints.
 * BusinessEntryListActivity is then opened with the lead id under BusinessId, one entry is added
 * and another edited through EntryInformationActivity. Each form is built from the intent the list
 * launched, and its result is handed back with receiveResult, since separately built activities
 * are not linked. The second test checks that both screens close their loading notice when
 * requests fail offline. The tall-screen qualifier keeps every row laid out, so rows() can read
 * them from the RecyclerView's children.
 */
package com.norridor.marketing.marketManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.marketManager.controller.BusinessEntryListActivity;
import com.norridor.marketing.marketManager.controller.EntryInformationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A lead's follow-up entries are listed; one is added (date from the picker, amount required) and one edited. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp") // all rows on screen
public class BusinessEntryListActivityTest {

    @Test
    public void listsAddsAndEditsEntries() throws Exception {
        String user = TestSupport.signIn("13900040002", "123456");
        TestSupport.post("SaveEnterpriseInfoToDB.ashx", new JSONObject().put("userid", user).put("opname", "联系人").put("qyname", "丁商贸有限公司"));
        // The lead id is taken from the first row of the user's 待对接 list returned after the
        // enterprise is saved.
        String lead = new JSONObject(TestSupport.post("GetWorkConnectInfoList.ashx", new JSONObject().put("userid", user).put("status", "待对接")))
                .getJSONArray("data").getJSONObject(0).getString("id");
        for (String name : new String[]{"国内特快专递", "数字人民币"}) {
            TestSupport.post("InpuWorkCompleteInfo.ashx", new JSONObject().put("userid", user).put("enterid", lead)
                    .put("complatedate", "2024-03-01").put("servicename", name).put("quantity", "5").put("money", "100"));
        }

        BusinessEntryListActivity list = Robolectric.buildActivity(BusinessEntryListActivity.class,
                new Intent().putExtra("BusinessId", lead)).setup().get();
        TestSupport.waitFor("two entries", () -> rows(list, R.id.tvEntryL_name).size() == 2);
        // The entry posted second is listed first, so rows run newest first.
        assertEquals(List.of("数字人民币", "国内特快专递"), rows(list, R.id.tvEntryL_name));

        // add: the date comes from the picker; an empty amount (总资费) is refused
        TestSupport.click(list.findViewById(R.id.tvEntryL_save));
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(lead, add.getStringExtra("BusinessId"));
        EntryInformationActivity entry = Robolectric.buildActivity(EntryInformationActivity.class, add).setup().get();
        TestSupport.click(entry.findViewById(R.id.tvEntry_date));
        // Tapping the date opens a picker; its positive button accepts the preselected day,
        // expected to be today in yyyy-MM-dd form.
        TestSupport.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()), text(entry, R.id.tvEntry_date));
        ((EditText) entry.findViewById(R.id.etEntry_number)).setText("2");
        ((EditText) entry.findViewById(R.id.etEntry_name)).setText("仓配一体化服务");
        TestSupport.click(entry.findViewById(R.id.tvEntry_save));
        // Saving with every field filled except the amount shows this toast and keeps the form
        // open.
        assertEquals("请输入总资费", ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isFinishing());
        ((EditText) entry.findViewById(R.id.etEntry_money)).setText("880");
        TestSupport.click(entry.findViewById(R.id.tvEntry_save));
        TestSupport.waitFor("entry saved", entry::isFinishing);
        assertEquals("录入成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        // The form finishes with RESULT_OK, but the list only reloads once the test passes that
        // result back, after which the new entry heads the list.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        TestSupport.waitFor("three entries", () -> rows(list, R.id.tvEntryL_name).size() == 3);
        assertEquals("仓配一体化服务", rows(list, R.id.tvEntryL_name).get(0));
        assertEquals("880", rows(list, R.id.tvEntryL_money).get(0));

        // edit the oldest entry: the screen opens filled in, the changed amount is saved and listed
        TestSupport.click(((RecyclerView) list.findViewById(R.id.recycler_view_list)).getChildAt(2));
        Intent edit = shadowOf(list).getNextStartedActivity();
        EntryInformationActivity editor = Robolectric.buildActivity(EntryInformationActivity.class, edit).setup().get();
        assertEquals("国内特快专递", text(editor, R.id.etEntry_name));
        assertEquals("2024-03-01", text(editor, R.id.tvEntry_date));
        ((EditText) editor.findViewById(R.id.etEntry_money)).setText("260");
        TestSupport.click(editor.findViewById(R.id.tvEntry_save));
        TestSupport.waitFor("entry edited", editor::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
        // Only the third amount changes, from 100 to 260, and the edited row keeps its place.
        TestSupport.waitFor("edited amount listed", () -> rows(list, R.id.tvEntryL_money).equals(List.of("880", "100", "260")));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode()); // the lead list reloads too
    }

    @Test
    public void closesLoadingWhenTheServerIsOutOfReach() {
        assertFalse(TestSupport.loadingShows(TestSupport.openedOffline(BusinessEntryListActivity.class,
                new Intent().putExtra("BusinessId", "1"))));
        TestSupport.offline(() -> {
            EntryInformationActivity entry = Robolectric.buildActivity(EntryInformationActivity.class,
                    new Intent().putExtra("BusinessId", "1")).setup().get();
            ((TextView) entry.findViewById(R.id.tvEntry_date)).setText("2024-03-01");
            ((EditText) entry.findViewById(R.id.etEntry_money)).setText("880");
            ((EditText) entry.findViewById(R.id.etEntry_number)).setText("2");
            ((EditText) entry.findViewById(R.id.etEntry_name)).setText("仓配一体化服务");
            // clickForToast returns the toast text shown after the click; a failed save must show
            // the network error string and close its loading notice.
            assertEquals(TestSupport.app().getString(R.string.network_error), TestSupport.clickForToast(entry.findViewById(R.id.tvEntry_save)));
            assertFalse(TestSupport.loadingShows(entry));
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the view with the given id from each laid-out child in order. While the RecyclerView
     * is not shown the list comes back empty, so waits on a row count keep checking until it
     * appears. Only children on screen are read.
     */
    private static List<String> rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}

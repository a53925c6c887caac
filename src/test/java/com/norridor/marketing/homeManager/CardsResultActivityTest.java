/*
 * Drives CardsResultActivity through each save path against the stub server in one Robolectric
 * test, with TestSupport supplying taps, waits and the offline switch. A signed-in user is created
 * first, so every save lands under that id, and the card and firm lists are read back by posting
 * it. Each scenario opens a fresh screen through open(). Company cards hand off to
 * CompanyResultActivity or CompanyNameActivity, which are built separately from the captured
 * intent, and their results are fed back with receiveResult. Step order matters: the card counts
 * include the saves of earlier scenarios.
 */
package com.norridor.marketing.homeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.homeManager.controller.CardsResultActivity;
import com.norridor.marketing.homeManager.controller.CompanyNameActivity;
import com.norridor.marketing.homeManager.controller.CompanyResultActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Personal card save; company card → registry → company screen → saved (confirmed when the names differ); fuzzy name pick. */
@RunWith(RobolectricTestRunner.class)
public class CardsResultActivityTest {

    /**
     * The registry knows this exact name; the later checks rely on it returning the legal person
     * 王海涛 and the phone 13853261234.
     */
    private static final String HAIYUE = "青岛海岳智能科技有限公司";

    @Test
    public void cardsAreCheckedLookedUpAndSaved() throws Exception {
        // signIn stores the user in preferences, so the screens save under this id; mine is the
        // request body for reading the user's lists back.
        String userId = TestSupport.signIn("13900020002", "pwd123");
        JSONObject mine = new JSONObject().put("userid", userId);

        // personal card: a missing industry is refused, then the card is saved
        CardsResultActivity personal = open();
        // Only this scenario taps the switch. The others leave it as it is, and their save goes to
        // the registry lookup instead of saving straight away.
        TestSupport.click(personal.findViewById(R.id.sw_single));
        type(personal, R.id.etCards_name, "李娜");
        type(personal, R.id.etCards_phone, "30");
        type(personal, R.id.etCards_mobile, "13900027001");
        // Name, phone and mobile are filled but etCards_company is empty, so on the personal form
        // that field is checked as the industry.
        assertEquals("请输入所属行业", TestSupport.clickForToast(personal.findViewById(R.id.tvCards_save)));
        type(personal, R.id.etCards_company, "教育");
        // The offline save must store nothing: the final count of three cards covers just this
        // screen's second save plus the two company cards.
        TestSupport.offline(() -> TestSupport.clickForToast(personal.findViewById(R.id.tvCards_save)));
        assertFalse(TestSupport.loadingShows(personal)); // the failed save's wait notice is closed
        assertEquals("保存成功", TestSupport.clickForToast(personal.findViewById(R.id.tvCards_save)));
        assertTrue(personal.isFinishing());

        // company card in the registry: the company screen shows the registry data; its save button
        // saves card and company
        CardsResultActivity company = open();
        type(company, R.id.etCards_name, "王强");
        type(company, R.id.etCards_company, HAIYUE);
        // The registry lookup replies on a worker thread, so started() polls the looper until the
        // intent appears.
        TestSupport.click(company.findViewById(R.id.tvCards_save));
        Intent toCompany = TestSupport.started(company, CompanyResultActivity.class);
        // Robolectric records the intent but launches nothing, so the company screen is built here
        // from that intent.
        CompanyResultActivity result = Robolectric.buildActivity(CompanyResultActivity.class, toCompany).setup().get();
        assertEquals("王海涛", ((TextView) result.findViewById(R.id.tvCompany_legal)).getText().toString());
        // A failing save on the company screen must close its loading dialog and leave the screen
        // open for the retry below.
        TestSupport.offline(() -> TestSupport.clickForToast(result.findViewById(R.id.tvCompany_save)));
        assertFalse(TestSupport.loadingShows(result)); // the failed save's wait notice is closed
        TestSupport.click(result.findViewById(R.id.tvCompany_save));
        // Finishing marks the end of both requests, the card save and the company save.
        TestSupport.waitFor("card and company saved", result::isFinishing);
        // The card screen finishes only when it gets RESULT_OK back for the intent it started.
        shadowOf(company).receiveResult(toCompany, Activity.RESULT_OK, null);
        assertTrue(company.isFinishing());

        // the card's company differs from the registry name: saved only after the confirmation
        CardsResultActivity differing = open();
        type(differing, R.id.etCards_name, "赵敏");
        // The trailing space makes the typed name differ from the registry name, which is what
        // brings up the confirmation.
        type(differing, R.id.etCards_company, HAIYUE + " ");
        TestSupport.click(differing.findViewById(R.id.tvCards_save));
        CompanyResultActivity confirm = Robolectric.buildActivity(CompanyResultActivity.class,
                TestSupport.started(differing, CompanyResultActivity.class)).setup().get();
        TestSupport.click(confirm.findViewById(R.id.tvCompany_save));
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("不符"));
        // Two cards at this point show that the tap alone saved nothing before the dialog was
        // answered.
        assertEquals(2, new JSONObject(TestSupport.post("GetBusinessCardInfoList.ashx", mine)).getJSONArray("data").length());
        assertFalse(confirm.isFinishing());
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.huibase_btn_yes));
        TestSupport.waitFor("saved after the confirmation", confirm::isFinishing);

        // The list is newest first, so index 0 is the card saved last.
        JSONArray cards = new JSONObject(TestSupport.post("GetBusinessCardInfoList.ashx", mine)).getJSONArray("data");
        assertEquals(3, cards.length());
        assertEquals("赵敏", cards.getJSONObject(0).getString("opname"));
        // The saved company is the registry name without the typed trailing space.
        assertEquals(HAIYUE, cards.getJSONObject(0).getString("opcompany")); // the registry name
        assertEquals("王强", cards.getJSONObject(1).getString("opname"));
        assertEquals(HAIYUE, cards.getJSONObject(1).getString("opcompany"));
        // No mobile was typed for this card, so this value can only come from the registry.
        assertEquals("13853261234", cards.getJSONObject(1).getString("opmobile")); // registry phone filled in
        assertEquals("李娜", cards.getJSONObject(2).getString("opname"));
        JSONArray firms = new JSONObject(TestSupport.post("GetEnterpriseInfoList.ashx", mine)).getJSONArray("data");
        // Two company cards were saved for the same registry name, yet only one firm is listed.
        assertEquals(1, firms.length());
        assertEquals(HAIYUE, firms.getJSONObject(0).getString("qyname"));

        // the registry's reply comes after the user has left the screen: it opens nothing there
        CardsResultActivity left = open();
        type(left, R.id.etCards_company, HAIYUE);
        // The screen is finished before the tap, so the lookup's reply arrives for a screen that
        // is closing.
        left.finish();
        TestSupport.click(left.findViewById(R.id.tvCards_save));
        // Nothing on screen can be polled for here, so a fixed sleep gives the worker time to
        // reply before the looper runs.
        Thread.sleep(1000);
        TestSupport.idle();
        assertNull(shadowOf(left).getNextStartedActivity());

        // company not in the registry: fuzzy search offered, the picked name comes back into the form
        CardsResultActivity fuzzy = open();
        type(fuzzy, R.id.etCards_company, "青岛");
        TestSupport.click(fuzzy.findViewById(R.id.tvCards_save));
        // The name is not in the registry, so the reply opens the two-button dialog that offers
        // the fuzzy search.
        TestSupport.waitFor("fuzzy search offer", () -> message(ShadowDialog.getLatestDialog()).contains("模糊查询"));
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.huibase_btn_yes));
        Intent toNames = TestSupport.started(fuzzy, CompanyNameActivity.class);
        CompanyNameActivity names = Robolectric.buildActivity(CompanyNameActivity.class, toNames).setup().get();
        // The label counts the names shown out of the total found; the server returns six names
        // matching 青岛.
        assertEquals("已显示6/6个类似公司名称,加载更多．．．．．．",
                ((TextView) names.findViewById(R.id.companyname_more)).getText().toString());
        RecyclerView list = names.findViewById(R.id.companyname_recycler_view_list);
        // Tapping the second row returns that name as the result and closes the list screen.
        TestSupport.click(list.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(names.isFinishing());
        shadowOf(fuzzy).receiveResult(toNames, Activity.RESULT_OK, shadowOf(names).getResultIntent());
        assertEquals("青岛蓝湾食品有限公司", ((EditText) fuzzy.findViewById(R.id.etCards_company)).getText().toString());
    }

    /**
     * Every scenario starts from this intent with TypeFrom 1. setup() takes the screen through
     * create, start and resume, so its views are ready for typing.
     */
    private static CardsResultActivity open() {
        Intent manual = new Intent(TestSupport.app(), CardsResultActivity.class).putExtra("TypeFrom", 1);
        return Robolectric.buildActivity(CardsResultActivity.class, manual).setup().get();
    }

    /**
     * setText fills the field directly, without key events, which is all the save checks read.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns "" when there is no dialog, no message view, or the dialog is closed, so waitFor can
     * poll before any dialog exists without a NullPointerException.
     */
    private static String message(Dialog d) {
        TextView m = d == null ? null : d.findViewById(R.id.huibase_tv_message);
        return m == null || !d.isShowing() ? "" : m.getText().toString();
    }
}

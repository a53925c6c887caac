/*
 * Seeds twelve cards for a new user directly through StubServer and links the seventh to a saved
 * company record. It then opens MainActivity's card tab and checks paging by ten, the reload on
 * return, failed pulls, keyword search and opening a row in CompanyDetailsActivity. The details
 * screen reads and writes the same server data, so the edit is checked by querying
 * GetBusinessCardInfoList directly. Long-tap copies are read back from the system
 * ClipboardManager.
 */
package com.norridor.marketing.mainManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.homeManager.controller.CompanyDetailsActivity;
import com.norridor.marketing.mainManager.controller.MainActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The card folder lists, searches and pages the user's cards, reloads page 1 on return; a card opens, is edited and saved, fields copy. */
@RunWith(RobolectricTestRunner.class)
public class CardFragmentTest {

    @Test
    public void listSearchPageOpenEditCopy() throws Exception {
        String uid = TestSupport.signIn("13900030010", "abc123");
        String linked = "";
        // Names run 张1 to 张12; even i gets one company and odd i the other; the mobile is the
        // prefix plus 10+i, so i = 7 gives 13900031117, the number checked after the 张7 search.
        for (int i = 1; i <= 12; i++) { // as CardsResultActivity saves a card
            JSONObject card = new JSONObject().put("userid", uid).put("opname", "张" + i).put("opimg", "")
                    .put("opcompany", i % 2 == 0 ? "海信集团" : "青岛啤酒").put("opdepartment", "").put("oppost", "经理")
                    .put("opemail", "").put("optelephone", "").put("opwebsite", "").put("opaddress", "")
                    .put("opmobile", "139000311" + (10 + i)).put("F_Description", "个人客户");
            // The server returns the new card's id in "message".
            String id = new JSONObject(TestSupport.post("SaveBusinessCardToDB.ashx", card)).getString("message");
            // Only card 7's id is kept.
            linked = i == 7 ? id : linked;
        }
        // The company record points at card 7 through opname, which is why opening card 7 carries
        // that id.
        TestSupport.post("SaveEnterpriseInfoToDB.ashx", new JSONObject().put("userid", uid).put("opname", linked)
                .put("qyname", "青岛啤酒股份有限公司").put("qycreditcode", "91370200163562681G"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Tab 1 is the card folder; idling lets its fragment create the view looked up by tag.
        main.getmFragmentTabHost().setCurrentTab(1);
        TestSupport.idle();
        View tab = ((Fragment) main.getSupportFragmentManager().findFragmentByTag("名片夹")).getView();
        RecyclerView list = tab.findViewById(R.id.refresh_recycler);
        // A page holds ten rows.
        TestSupport.waitFor("page 1", () -> list.getAdapter().getItemCount() == 10);
        // Row 0 is 张12, the newest card; i = 12 is even, so its company is the one given to even
        // i.
        assertEquals("张12", TestSupport.rowText(list, 0, R.id.tvCodesL_name));
        assertEquals("海信集团", TestSupport.rowText(list, 0, R.id.tvCodesL_company));

        ((RefreshLayout) tab.findViewById(R.id.refresh_layout)).autoLoadMore();
        // Load-more appends the remaining two, for twelve in all.
        TestSupport.waitFor("page 2", () -> list.getAdapter().getItemCount() == 12);
        // Running the lifecycle through stop and restart acts as a return from another screen;
        // page 1 replaces the rows, so the count falls to 10 instead of growing to 22.
        controller.pause().stop().restart().start().resume(); // back from another screen: page 1 again
        TestSupport.waitFor("reloaded without duplicates", () -> list.getAdapter().getItemCount() == 10);

        // a refresh and a load-more that fail (server out of reach) leave the next load-more free, on page 2
        RefreshLayout refresh = tab.findViewById(R.id.refresh_layout);
        // A refresh and a load-more fail offline first; the next load-more has to be allowed and
        // fetch page 2.
        TestSupport.pullOffline(refresh::autoRefresh);
        TestSupport.pullOffline(refresh::autoLoadMore);
        TestSupport.pull(refresh::autoLoadMore);
        // Twelve rows again means page 2 was fetched once after page 1.
        TestSupport.waitFor("page 2 after the failures", () -> list.getAdapter().getItemCount() == 12);

        EditText words = tab.findViewById(R.id.etSearchF_words);
        words.setText("无此人");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match shows the empty background.
        TestSupport.waitFor("no match", () -> tab.findViewById(R.id.llEmpty_bg).getVisibility() == View.VISIBLE);
        words.setText("张1");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "张1" matches 张1, 张10, 张11 and 张12, so four rows.
        TestSupport.waitFor("张1*", () -> list.getAdapter().getItemCount() == 4);
        words.setText("张7");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor("张7", () -> list.getAdapter().getItemCount() == 1);
        // The single 张7 row shows the mobile traced above.
        assertEquals("13900031117", TestSupport.rowText(list, 0, R.id.tvCodesL_phone));

        TestSupport.click(list.findViewHolderForAdapterPosition(0).itemView);
        Intent open = TestSupport.started(main, CompanyDetailsActivity.class);
        // TypeFrom 1 marks an opening from the card folder.
        assertEquals(1, open.getIntExtra("TypeFrom", 0));
        // DetailId is card 7's id.
        assertEquals(linked, open.getStringExtra("DetailId"));

        // the details' loading notice closes when the server is out of reach
        assertFalse(TestSupport.loadingShows(TestSupport.openedOffline(CompanyDetailsActivity.class, open)));
        // A fresh online instance is built after the offline one.
        CompanyDetailsActivity details = Robolectric.buildActivity(CompanyDetailsActivity.class, open).setup().get();
        EditText name = details.findViewById(R.id.etCompanyD_name);
        EditText post = details.findViewById(R.id.etCompanyD_post);
        // Details load asynchronously, so the test waits for the name field.
        TestSupport.waitFor("details", () -> name.getText().toString().equals("张7"));
        assertEquals("青岛啤酒", text(details.findViewById(R.id.tvCompanyD_company_name)));

        // an empty required field is refused, then the edit is saved on the stand-in
        View save = details.findViewById(R.id.tv_top_right);
        // The address is filled and the post cleared, so the save is refused for the empty post.
        details.<EditText>findViewById(R.id.etCompanyD_company_address).setText("青岛市市南区香港中路1号");
        post.setText("");
        TestSupport.click(save);
        // The toast names the missing post.
        assertEquals("请输入职位", ShadowToast.getTextOfLatestToast());
        name.setText("张七");
        post.setText("总监");
        TestSupport.click(save);
        // With name and post set, the save succeeds asynchronously.
        TestSupport.waitFor("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Querying the server by the new name shows the name, post and address all reached it.
        JSONArray found = new JSONObject(TestSupport.post("GetBusinessCardInfoList.ashx",
                new JSONObject().put("userid", uid).put("currentpage", "1").put("keyword", "张七"))).getJSONArray("data");
        assertEquals(1, found.length());
        assertEquals("总监", found.getJSONObject(0).getString("oppost"));
        assertEquals("青岛市市南区香港中路1号", found.getJSONObject(0).getString("opaddress"));

        // long taps copy the company name and the credit code
        ClipboardManager clip = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        details.findViewById(R.id.tvCompanyD_company).performLongClick();
        // A long tap on the company name copies the linked company's full name.
        assertEquals("青岛啤酒股份有限公司", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.tvCompanyD_code).performLongClick();
        // The credit code copies the same way.
        assertEquals("91370200163562681G", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Reads a view's text as a String for the assertions.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}

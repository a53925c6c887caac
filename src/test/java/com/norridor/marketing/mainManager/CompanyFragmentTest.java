/*
 * Seeds three card-and-company pairs for a new user, then opens MainActivity's company tab. It
 * checks row order and fields, a search with no match and one with a match, and the details screen
 * opened from a row. Eight more companies are then added so that paging after failed pulls can be
 * checked on the same tab.
 */
package com.norridor.marketing.mainManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The company folder lists and searches the user's companies and opens a company's details. */
@RunWith(RobolectricTestRunner.class)
public class CompanyFragmentTest {

    @Test
    public void listSearchAndDetails() throws Exception {
        String uid = TestSupport.signIn("13900030020", "abc123");
        String[][] companies = {{"青岛海信电器股份有限公司", "周厚健", "制造业", "李明", "13900032001"},
                {"青岛啤酒股份有限公司", "黄克兴", "酒、饮料制造业", "王芳", "13900032002"},
                {"青岛港国际股份有限公司", "李奉利", "水上运输业", "赵强", "13900032003"}};
        // Each card id, returned in "message", becomes its company's opname link; the credit code
        // is "913702" plus the mobile, so the second row gives 91370213900032002, as checked
        // later.
        for (String[] c : companies) { // a company card, then its company, as CompanyResultActivity saves them
            String card = new JSONObject(TestSupport.post("SaveBusinessCardToDB.ashx", new JSONObject()
                    .put("userid", uid).put("opname", c[3]).put("opcompany", c[0]).put("oppost", "经理")
                    .put("opmobile", c[4]).put("F_Description", ""))).getString("message");
            TestSupport.post("SaveEnterpriseInfoToDB.ashx", new JSONObject().put("userid", uid).put("opname", card)
                    .put("qyname", c[0]).put("qylegalop", c[1]).put("qyindustry", c[2])
                    .put("qycreditcode", "913702" + c[4]).put("qyregisteraddress", "山东省青岛市"));
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getmFragmentTabHost().setCurrentTab(2);
        TestSupport.idle();
        // Tab 2 is the company folder, found by its tag after idling.
        View tab = ((Fragment) main.getSupportFragmentManager().findFragmentByTag("企业夹")).getView();
        RecyclerView list = tab.findViewById(R.id.refresh_recycler);
        TestSupport.waitFor("list", () -> list.getAdapter().getItemCount() == 3);
        // Row 0 is the last company seeded.
        assertEquals("青岛港国际股份有限公司", TestSupport.rowText(list, 0, R.id.tvCompanyL_company));
        assertEquals("赵强", TestSupport.rowText(list, 0, R.id.tvCompanyL_contact));
        // Row 2 is the first one seeded, so the list runs newest first.
        assertEquals("周厚健", TestSupport.rowText(list, 2, R.id.tvCompanyL_legal));

        EditText words = tab.findViewById(R.id.etSearchF_words);
        words.setText("不存在的公司");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match shows the empty background.
        TestSupport.waitFor("no match", () -> tab.findViewById(R.id.llEmpty_bg).getVisibility() == View.VISIBLE);
        words.setText("啤酒");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait also checks visibility, because the no-match search had shown the empty
        // background.
        TestSupport.waitFor("match", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1);
        assertEquals("酒、饮料制造业", TestSupport.rowText(list, 0, R.id.tvCompanyL_industry));

        TestSupport.click(list.findViewHolderForAdapterPosition(0).itemView);
        Intent open = TestSupport.started(main, CompanyDetailsActivity.class);
        // TypeFrom 2 marks an opening from the company folder.
        assertEquals(2, open.getIntExtra("TypeFrom", 0));
        CompanyDetailsActivity details = Robolectric.buildActivity(CompanyDetailsActivity.class, open).setup().get();
        TextView company = details.findViewById(R.id.tvCompanyD_company);
        // Details load asynchronously, so the test waits for the company name.
        TestSupport.waitFor("details", () -> company.getText().toString().equals("青岛啤酒股份有限公司"));
        assertEquals("黄克兴", ((TextView) details.findViewById(R.id.tvCompanyD_legal)).getText().toString());
        assertEquals("91370213900032002", ((TextView) details.findViewById(R.id.tvCompanyD_code)).getText().toString());
        EditText contact = details.findViewById(R.id.etCompanyD_name);
        assertEquals("王芳", contact.getText().toString());
        // Opened from the company folder, the contact field is not focusable.
        assertFalse(contact.isFocusable()); // the company folder shows the contact read-only

        // a refresh and a load-more that fail (server out of reach) leave the next load-more free, on page 2
        for (int i = 1; i <= 8; i++) {
            // Eight more companies, saved without a card, make eleven.
            TestSupport.post("SaveEnterpriseInfoToDB.ashx", new JSONObject().put("userid", uid).put("qyname", "青岛第" + i + "公司"));
        }
        words.setText("");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty search reloads the full list; page 1 holds ten.
        TestSupport.waitFor("page 1", () -> list.getAdapter().getItemCount() == 10);
        RefreshLayout refresh = tab.findViewById(R.id.refresh_layout);
        TestSupport.pullOffline(refresh::autoRefresh);
        TestSupport.pullOffline(refresh::autoLoadMore);
        TestSupport.pull(refresh::autoLoadMore);
        // Page 2 adds the eleventh, so the failed pulls did not advance or block paging.
        TestSupport.waitFor("page 2 after the failures", () -> list.getAdapter().getItemCount() == 11);
    }
}

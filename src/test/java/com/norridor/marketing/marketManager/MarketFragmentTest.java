package com.norridor.marketing.marketManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.mainManager.controller.MainActivity;
import com.norridor.marketing.mainManager.fragment.MarketFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The four lead tabs list their states; transfer, dock and finish move a lead to the tab that then shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp") // all rows of a tab on screen
public class MarketFragmentTest {

    private MarketFragment market;

    @Test
    public void tabsListLeadsByStateAndActionsMoveThem() throws Exception {
        String user = TestSupport.signIn("13900040001", "123456");
        for (String mobile : new String[]{"13900040101", "13900040102"}) { // personal cards, as CardsResultActivity saves them
            TestSupport.post("SaveBusinessCardToDB.ashx", new JSONObject().put("userid", user).put("opname", "客户" + mobile)
                    .put("opcompany", "个人").put("opmobile", mobile).put("F_Description", "个人客户"));
        }
        for (String company : new String[]{"甲软件有限公司", "乙食品有限公司", "丙物流有限公司"}) { // company cards, as CompanyResultActivity saves them
            JSONObject card = new JSONObject(TestSupport.post("SaveBusinessCardToDB.ashx", new JSONObject().put("userid", user)
                    .put("opname", "联系人").put("opcompany", company).put("opmobile", "13900040200").put("F_Description", "")));
            TestSupport.post("SaveEnterpriseInfoToDB.ashx", new JSONObject().put("userid", user).put("opname", card.getString("message"))
                    .put("qyname", company).put("qyindustry", "制造业").put("qylegalop", "法人").put("qyregisteraddress", "青岛"));
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getmFragmentTabHost().setCurrentTab(3);
        TestSupport.idle();
        market = (MarketFragment) main.getSupportFragmentManager().findFragmentByTag("营销");
        TestSupport.waitFor("the lead tabs", () -> rows(0).size() == 3 && rows(1).size() == 2);
        assertEquals(List.of("丙物流有限公司", "乙食品有限公司", "甲软件有限公司"), rows(0));
        assertEquals(List.of("13900040102", "13900040101"), rows(1));
        assertEquals(List.of(), rows(2));
        assertEquals(List.of(), rows(3));

        // a mistaken tap on "dock", cancelled in the confirm dialog, leaves the lead where it is
        act(0, "乙食品有限公司", R.id.tvBusinessL_docking, "确定要对接该企业吗？", R.id.huibase_btn_no);

        act(0, "乙食品有限公司", R.id.tvBusinessL_docking, "确定要对接该企业吗？", R.id.huibase_btn_yes);
        TestSupport.waitFor("docked lead in 业务对接", () -> rows(2).equals(List.of("乙食品有限公司")));
        assertEquals(List.of("丙物流有限公司", "甲软件有限公司"), rows(0));

        act(0, "甲软件有限公司", R.id.tvBusinessL_transfer, "确定要将此业务转派到后台吗？", R.id.huibase_btn_yes);
        TestSupport.waitFor("transferred lead gone", () -> rows(0).equals(List.of("丙物流有限公司")));

        act(2, "乙食品有限公司", R.id.tvBusinessL_finish, "确定此业务信息已经对接完成了吗？", R.id.huibase_btn_yes);
        TestSupport.waitFor("finished lead in 对接完成", () -> rows(3).equals(List.of("乙食品有限公司")));
        assertEquals(List.of(), rows(2));
        assertTrue(firstRow(3).findViewById(R.id.tvBusinessL_entry).isShown());
        // on 对接完成 only the separator beside it hides; the one between 个人推荐 and 业务对接 stays
        TestSupport.click(market.getView().findViewById(R.id.tvBusiness_right));
        assertEquals(View.GONE, market.getView().findViewById(R.id.tvBusiness_line3).getVisibility());
        assertEquals(View.VISIBLE, market.getView().findViewById(R.id.tvBusiness_line2).getVisibility());
        // the transferred lead now sits with the back office on the stand-in
        assertEquals("甲软件有限公司", new JSONObject(TestSupport.post("GetWorkConnectInfoList.ashx", new JSONObject()
                .put("userid", user).put("status", "已转派"))).getJSONArray("data").getJSONObject(0).getString("qyname"));
    }

    /** Taps an action on the lead's row and answers the confirm dialog. */
    private void act(int tab, String company, int action, String question, int answer) {
        View row = null;
        RecyclerView list = recycler(tab);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (company.equals(((TextView) list.getChildAt(i).findViewById(R.id.tvBusinessL_company)).getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        TestSupport.click(row.findViewById(action));
        assertEquals(question, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.huibase_tv_message)).getText().toString());
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(answer));
    }

    private RecyclerView recycler(int tab) {
        return market.getItemList().get(tab).fragment.getView().findViewById(R.id.refresh_recycler);
    }

    private View firstRow(int tab) {
        return recycler(tab).getChildAt(0);
    }

    /** The names shown in a tab's rows (the mobile number on 个人推荐). */
    private List<String> rows(int tab) {
        RecyclerView list = recycler(tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(tab == 1 ? R.id.tvBusinessLS_opMobile : R.id.tvBusinessL_company)).getText().toString());
        }
        return names;
    }
}

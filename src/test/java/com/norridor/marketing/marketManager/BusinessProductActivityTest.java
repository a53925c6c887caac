/*
 * Follows a lead through the product recommendation screens: BusinessProductActivity, three layers
 * of BusinessDetailsActivity and ProductListActivity, then a product's web page and the company
 * details. Each next screen is built by open() from the intent the previous one launched, so
 * extras pass along the same path as in the app. The second test opens the recommendation screen
 * twice with one intent. Offline, it expects the picks from the first visit again and no screen
 * left behind its loading dialog. softwareCompanyLead prepares the signed-in user and lead both
 * tests start from.
 */
package com.norridor.marketing.marketManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.homeManager.controller.CompanyDetailsActivity;
import com.norridor.marketing.homeManager.controller.WebContentActivity;
import com.norridor.marketing.marketManager.controller.BusinessDetailsActivity;
import com.norridor.marketing.marketManager.controller.BusinessProductActivity;
import com.norridor.marketing.marketManager.controller.ProductListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** A lead's recommended products, categories layer 1 to 3, the product list, a product page and the company details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp") // all rows on screen
public class BusinessProductActivityTest {

    @Test
    public void browsesCategoriesToProductPageAndCompanyDetails() throws Exception {
        String lead = softwareCompanyLead("13900040003", "戊软件有限公司");

        // three picks from the matching layer-1 category (金融类) only
        BusinessProductActivity products = Robolectric.buildActivity(BusinessProductActivity.class,
                new Intent().putExtra("CompanyId", lead).putExtra("CompanyName", "戊软件有限公司")).setup().get();
        // Only membership in the five-product set is checked, since which three are picked is not
        // fixed.
        TestSupport.waitFor("recommended products", () -> rows(products, R.id.recycler_view_list, R.id.tvBusinessP_name).size() == 3);
        assertTrue(List.of("代发工资", "单位活期存款", "数字人民币", "个人定期存款", "国债")
                .containsAll(rows(products, R.id.recycler_view_list, R.id.tvBusinessP_name)));

        TestSupport.click(products.findViewById(R.id.tvBusiness_more));
        BusinessDetailsActivity layer1 = open(products, BusinessDetailsActivity.class);
        waitRows(layer1, "企业工商信息", "金融类", "分销电商类", "邮务类", "寄递类");
        // Rows 1 and 2 are 金融类 and 分销电商类; the software company matches three tags in the first and
        // none in the second.
        assertEquals("3个业务标签匹配", rows(layer1, R.id.rvBusinessD_list, R.id.tvBusinessT_number).get(1));
        assertEquals("0个业务标签匹配", rows(layer1, R.id.rvBusinessD_list, R.id.tvBusinessT_number).get(2));

        // the company row opens the company's registry details
        tap(layer1, "企业工商信息");
        Intent details = shadowOf(layer1).getNextStartedActivity();
        // The default of 0 makes the assert fail if the company row launches without the TypeFrom
        // extra.
        assertEquals(3, details.getIntExtra("TypeFrom", 0));
        CompanyDetailsActivity company = Robolectric.buildActivity(CompanyDetailsActivity.class, details).setup().get();
        TestSupport.waitFor("company details", () -> "戊软件有限公司".equals(
                ((TextView) company.findViewById(R.id.tvCompanyD_company)).getText().toString()));

        tap(layer1, "金融类");
        BusinessDetailsActivity layer2 = open(layer1, BusinessDetailsActivity.class);
        waitRows(layer2, "对公金融", "个人金融");
        tap(layer2, "对公金融");
        BusinessDetailsActivity layer3 = open(layer2, BusinessDetailsActivity.class);
        waitRows(layer3, "薪酬代发", "数字金融");
        // On the third layer the count column reads 匹配 instead of a number of tags.
        assertEquals(List.of("匹配", "匹配"), rows(layer3, R.id.rvBusinessD_list, R.id.tvBusinessT_number));

        tap(layer3, "薪酬代发");
        ProductListActivity list = open(layer3, ProductListActivity.class);
        TestSupport.waitFor("product list", () -> rows(list, R.id.recycler_view_list, R.id.tvProductL_name)
                .equals(List.of("代发工资", "单位活期存款")));
        // Child 1 is 单位活期存款; its intent targets WebContentActivity, and the product name is
        // URL-encoded as UTF-8 in the code parameter of WebUrl.
        TestSupport.click(((RecyclerView) list.findViewById(R.id.recycler_view_list)).getChildAt(1));
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app-server.example/StaticPage/yewu.html?code=" + URLEncoder.encode("单位活期存款", "UTF-8"),
                page.getStringExtra("WebUrl"));
    }

    @Test
    public void keepsPicksOfACompanyTypeAndClosesLoadingWhenOffline() throws Exception {
        String lead = softwareCompanyLead("13900040004", "己软件有限公司");
        // Both launches use this one intent, type extra included, so the second can be compared
        // with the first.
        Intent intent = new Intent().putExtra("CompanyId", lead).putExtra("CompanyName", "己软件有限公司").putExtra("type", "企业客户");
        BusinessProductActivity first = Robolectric.buildActivity(BusinessProductActivity.class, intent).setup().get();
        TestSupport.waitFor("recommended products", () -> rows(first, R.id.recycler_view_list, R.id.tvBusinessP_name).size() == 3);
        List<String> picks = rows(first, R.id.recycler_view_list, R.id.tvBusinessP_name);

        // reopened with the server out of reach: the saved picks show, and no screen stays behind its loading dialog
        TestSupport.offline(() -> {
            // Each screen opened offline adds one failure toast, so the waits expect this starting
            // count plus one, two and three.
            int toasts = ShadowToast.shownToastCount();
            BusinessProductActivity again = Robolectric.buildActivity(BusinessProductActivity.class, intent).setup().get();
            waitFailure(toasts + 1);
            assertFalse(TestSupport.loadingShows(again));
            // Offline, the screen must show the same picks as the first launch, in the same order.
            TestSupport.waitFor("the saved picks", () -> rows(again, R.id.recycler_view_list, R.id.tvBusinessP_name).equals(picks));

            TestSupport.click(again.findViewById(R.id.tvBusiness_more));
            BusinessDetailsActivity layer1 = open(again, BusinessDetailsActivity.class);
            waitFailure(toasts + 2);
            assertFalse(TestSupport.loadingShows(layer1));

            // ProductListActivity is built directly with a ThirdId extra rather than reached by
            // tapping through the layers.
            ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, new Intent().putExtra("ThirdId", "1-1-1")).setup().get();
            waitFailure(toasts + 3);
            assertFalse(TestSupport.loadingShows(list));
        });
    }

    /** Signs the phone in, saves a software company as its enterprise and returns the new lead's id. */
    private static String softwareCompanyLead(String phone, String company) throws Exception {
        String user = TestSupport.signIn(phone, "123456");
        TestSupport.post("SaveEnterpriseInfoToDB.ashx", new JSONObject().put("userid", user).put("opname", "联系人")
                .put("qyname", company).put("qytype", "有限责任公司").put("qyindustry", "软件业").put("qyscope", "软件开发"));
        // The lead id is the first row of the user's 待对接 list after the enterprise is saved.
        return new JSONObject(TestSupport.post("GetWorkConnectInfoList.ashx", new JSONObject().put("userid", user).put("status", "待对接")))
                .getJSONArray("data").getJSONObject(0).getString("id");
    }

    /** Waits until the given number of toasts (here the failures) has shown. */
    private static void waitFailure(int toasts) {
        // The count covers every toast shown so far, which is why callers pass a running total.
        TestSupport.waitFor("a failure", () -> ShadowToast.shownToastCount() >= toasts);
    }

    /** Starts the screen the activity asked for, with its extras. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each launched screen can be opened once.
        // The class check fails the test if another screen was launched.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void waitRows(Activity level, String... names) {
        TestSupport.waitFor("categories " + List.of(names),
                () -> rows(level, R.id.rvBusinessD_list, R.id.tvBusinessT_name).equals(List.of(names)));
    }

    private static void tap(Activity level, String name) {
        RecyclerView list = level.findViewById(R.id.rvBusinessD_list);
        // Row positions equal child positions because the tall screen keeps every row laid out.
        int row = rows(level, R.id.rvBusinessD_list, R.id.tvBusinessT_name).indexOf(name);
        TestSupport.click(list.getChildAt(row));
    }

    /**
     * Reads the text view textId from each laid-out child of the list listId in order, and returns
     * an empty list while the list is not shown.
     */
    private static List<String> rows(Activity activity, int listId, int textId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(textId);
            texts.add(((TextView) text).getText().toString());
        }
        return texts;
    }
}

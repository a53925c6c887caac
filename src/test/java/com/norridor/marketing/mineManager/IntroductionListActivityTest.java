/*
 * Opens the introduction list from the Mine tab's row and checks the four titles it shows from the
 * server. It then follows two rows into WebContentActivity and checks the address its WebView
 * loads; the second test opens the list offline and expects the loading notice gone.
 */
package com.norridor.marketing.mineManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.homeManager.controller.WebContentActivity;
import com.norridor.marketing.mainManager.fragment.MineFragment;
import com.norridor.marketing.mineManager.controller.IntroductionListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The service introductions opened from the Mine tab are listed from the server, and a row opens its page. */
@RunWith(RobolectricTestRunner.class)
public class IntroductionListActivityTest {

    @Test
    public void listsIntroductionsAndOpensTheirPages() throws Exception {
        TestSupport.signIn("13900050001", "pass5001");
        MineFragment mine = TestSupport.mainTab(4);
        TestSupport.click(mine.getView().findViewById(R.id.llMine_ye_wu));
        // TestSupport.started picks the IntroductionListActivity intent the Mine tab launched, so
        // the list gets the same extras as in the app.
        IntroductionListActivity list = Robolectric.buildActivity(IntroductionListActivity.class,
                TestSupport.started(mine.getActivity(), IntroductionListActivity.class)).setup().get();

        RecyclerView rows = list.findViewById(R.id.recycler_view_list);
        // Both the adapter count and the laid-out children must be non-zero before child views can
        // be read.
        TestSupport.waitFor("the introductions", () -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
        String[] titles = {"业务介绍", "通知详情", "寄递业务", "金融业务"};
        assertEquals(titles.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tvCompanyC_name)).getText().toString());
        }

        // a fixed title opens its page on the server; another opens the row's own address there
        String base = TestSupport.app().getString(R.string.app_server_url);
        // Each entry holds the row index, the title expected in the Tittle extra and the address
        // the WebView must load; row 2's code stays unencoded.
        String[][] open = {{"0", "业务介绍", base + "/MobilePage/serviceintroduce.html"},
                {"2", "寄递业务", base + "/StaticPage/yewu.html?code=国内特快专递"}};
        for (String[] row : open) {
            TestSupport.click(rows.getChildAt(Integer.parseInt(row[0])));
            Intent page = TestSupport.started(list, WebContentActivity.class);
            assertEquals(row[1], page.getStringExtra("Tittle"));
            WebContentActivity web = Robolectric.buildActivity(WebContentActivity.class, page).setup().get();
            assertEquals(row[2], Shadows.shadowOf((WebView) web.findViewById(R.id.web_content)).getLastLoadedUrl());
        }
    }

    @Test
    public void closesLoadingWhenTheServerIsOutOfReach() {
        assertFalse(TestSupport.loadingShows(TestSupport.openedOffline(IntroductionListActivity.class,
                new Intent().putExtra("ThirdId", "1-1-1"))));
    }
}

/*
 * Opens WebContentActivity with the "Tittle" extra and an optional "WebUrl", and reads the URL its
 * WebView last loaded. Each of the four fixed titles must resolve to its page under the app server
 * URL. A product URL that is passed in must be moved onto that server, keeping its path and query.
 * The share step replays the permission round trip by hand, first without and then with the target
 * app installed, and checks the JPEG it writes. The last step destroys a screen while its delayed
 * load is still pending.
 */
package com.norridor.marketing.homeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.homeManager.controller.WebContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The fixed pages and a product page load from the server; sharing sends the page image to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class WebContentActivityTest {

    private static WebContentActivity open(String title, String webUrl) {
        Intent intent = new Intent(TestSupport.app(), WebContentActivity.class).putExtra("Tittle", title);
        // Leaving WebUrl out makes the screen pick its page from the title alone.
        if (webUrl != null) {
            intent.putExtra("WebUrl", webUrl);
        }
        return Robolectric.buildActivity(WebContentActivity.class, intent).setup().get();
    }

    private static String loaded(WebContentActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_content)).getLastLoadedUrl();
    }

    @Test
    public void pagesLoadFromServerAndShareGoesToWeChat() throws Exception {
        TestSupport.startServer();
        String base = TestSupport.app().getString(R.string.app_server_url);
        String[][] pages = {{"隐私政策", "/MobilePage/privacyagreement.htm"}, {"用户协议", "/MobilePage/useragreement.html"},
                {"企业介绍", "/MobilePage/enterintroduce.html"}, {"帮助说明", "/MobilePage/helpnotes.html"}};
        for (String[] page : pages) {
            String url = loaded(open(page[0], null));
            // The title is the assertion message, so a failure names the page that went wrong.
            assertEquals(page[0], base + page[1], url);
        }
        // a product page comes with the server's placeholder host, which the screen points at the stand-in
        WebContentActivity product = open("产品介绍", "http://app-server.example/StaticPage/yewu.html?code=代发工资");
        // Only scheme and host are replaced; the query, with its Chinese text, stays as passed in.
        assertEquals(base + "/StaticPage/yewu.html?code=代发工资", loaded(product));

        // the share waits for the storage permission's answer and goes on when granted; without WeChat it
        // says so and starts nothing
        int shown = ShadowToast.shownToastCount();
        TestSupport.click(product.findViewById(R.id.shareButton));
        // The first tap only asks for the permission, so no toast may appear yet.
        assertEquals(shown, ShadowToast.shownToastCount());
        String[] asked = shadowOf(product).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Robolectric records the permission request as a started activity. Taking it off the
        // queue here lets the assertNull below see only what the share itself starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(product).getNextStartedActivity().getAction());
        shadowOf(TestSupport.app()).grantPermissions(asked);
        // Robolectric does not answer the request itself, so the callback is made directly, with
        // request code 1 and a grant.
        product.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(product).getNextStartedActivity());

        // with WeChat installed the page image is saved and sent to its share screen
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package under this name is all the installed check looks for. Since the
        // permission is already granted, this second tap goes straight to the share.
        shadowOf(TestSupport.app().getPackageManager()).installPackage(weChat);
        TestSupport.click(product.findViewById(R.id.shareButton));
        Intent share = shadowOf(product).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm/com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().flattenToString());
        // EXTRA_STREAM holds a file Uri, so its path leads to the image the screen wrote.
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("share.jpg", image.getName());
        byte[] jpeg = Files.readAllBytes(image.toPath());
        // A real JPEG starts with the bytes FF D8; the size floor rules out an almost empty file.
        assertTrue(jpeg.length > 1000 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);

        // leaving within the 500 ms before showWebviewWithScrollview loads its page ends quietly
        ActivityController<WebContentActivity> left = Robolectric.buildActivity(WebContentActivity.class,
                new Intent(TestSupport.app(), WebContentActivity.class).putExtra("Tittle", "帮助说明")).setup();
        left.get().showWebviewWithScrollview(base + "/MobilePage/helpnotes.html");
        left.destroy();
        // The one-second idle runs the load posted for 500 ms after the destroy; the step passes
        // if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

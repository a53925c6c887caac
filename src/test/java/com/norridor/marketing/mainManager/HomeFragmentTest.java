/*
 * Signs in, opens MainActivity's recognition tab and walks the photo path by hand. Identify
 * without a photo only shows a notice. Tapping the photo asks for permissions, which the test
 * grants. The photo dialog's camera choice and the crop that follows are both answered by answer,
 * which writes a bundled card image to the file the app asked for. The recognition host is then
 * pointed at an unreachable address to check the failure path, and restored in finally. A second
 * identify opens CardsResultActivity filled from the image. NATIVE graphics mode gives real bitmap
 * handling for the image.
 */
package com.norridor.marketing.mainManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.homeManager.controller.CardsResultActivity;
import com.norridor.marketing.homeManager.model.BusinessCardModel;
import com.norridor.marketing.mainManager.controller.MainActivity;
import com.norridor.marketing.mainManager.controller.MarketApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Card photo (camera → crop) → OCR on the stand-in → CardsResultActivity pre-filled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFragmentTest {

    @Test
    public void photoIsCroppedRecognisedAndOpensFilledCard() throws Exception {
        TestSupport.signIn("13900020001", "pwd123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("名片识别");
        View root = home.getView();

        // identify without a photo: notice only
        TestSupport.click(root.findViewById(R.id.tvHome_identify));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Without a photo, identify only shows this notice.
        assertEquals("请先上传名片正面照片", ((TextView) notice.findViewById(R.id.huibase_tv_message)).getText().toString());
        notice.dismiss();

        // tap the photo: permissions are asked for, granted as Android would
        TestSupport.click(root.findViewById(R.id.ivHome_image_zheng));
        // The shadow records the permission request; the grant and the callback are both delivered
        // by hand below.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(ask.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(TestSupport.app()).grantPermissions(ask.requestedPermissions);
        int[] granted = new int[ask.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Every requested permission is reported as granted.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        TestSupport.idle();

        // photo dialog → camera; the "camera" writes the card to the file asked for
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.photo_camera));
        // The camera is answered with the card image, after which the app goes on to crop.
        answer(main, MediaStore.ACTION_IMAGE_CAPTURE);
        // crop (request 69): the "crop" writes its output
        answer(main, "com.android.camera.action.CROP");

        // the recognition service out of reach: the wait notice closes with the network notice; a retry goes on
        String ocrHost = MarketApp.ocrHost;
        // ocrHost is a static field, changed here so that recognition fails.
        MarketApp.ocrHost = "http://127.0.0.1:1";
        try {
            assertEquals("网络连接失败，请检查网络后重试", TestSupport.clickForToast(root.findViewById(R.id.tvHome_identify)));
        } finally {
            // Restored in finally, so the change does not outlive the check.
            MarketApp.ocrHost = ocrHost;
        }
        // The failed recognition has to leave no wait notice showing.
        assertFalse(TestSupport.loadingShows(home));

        TestSupport.click(root.findViewById(R.id.tvHome_identify));
        // A one-element array lets the lambda store the matching intent.
        Intent[] started = new Intent[1];
        TestSupport.waitFor("CardsResultActivity", () -> {
            // Each poll takes the next started intent; starts of other activities are passed over.
            ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
            if (r != null && r.intent.getComponent() != null
                    && r.intent.getComponent().getClassName().equals(CardsResultActivity.class.getName())) {
                started[0] = r.intent;
            }
            return started[0] != null;
        });
        Intent cards = started[0];
        // TypeFrom 2 and a non-empty "OpImg" extra come with the launch.
        assertEquals(2, cards.getIntExtra("TypeFrom", 0));
        assertFalse(cards.getStringExtra("OpImg").isEmpty());
        // The recognition result travels as a Serializable BusinessCardModel flagged successful.
        assertTrue(((BusinessCardModel) cards.getSerializableExtra("CardsModel")).isSuccess());

        CardsResultActivity result = Robolectric.buildActivity(CardsResultActivity.class, cards).setup().get();
        // The form fields hold what recognition read from card_en.png.
        assertEquals("13900025678", ((EditText) result.findViewById(R.id.etCards_mobile)).getText().toString());
        assertEquals("tom.baker@example.com", ((EditText) result.findViewById(R.id.etCards_email)).getText().toString());
        assertEquals("Tom Baker", ((EditText) result.findViewById(R.id.etCards_name)).getText().toString());
    }

    /** Takes the next started intent with this action, writes the card image to its EXTRA_OUTPUT, returns OK. */
    private static void answer(Activity activity, String action) throws Exception {
        ShadowActivity.IntentForResult r;
        do {
            // Started intents with other actions are taken and dropped until one with the wanted
            // action appears.
            r = shadowOf(activity).getNextStartedActivityForResult();
        } while (r != null && !action.equals(r.intent.getAction()));
        // The app names the output file in EXTRA_OUTPUT, and the image is copied there.
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = HomeFragmentTest.class.getResourceAsStream("/images/card_en.png")) {
            Files.copy(in, new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The result carries no data intent; the app reads the file it named.
        shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, null);
        TestSupport.idle();
    }
}

/*
 * Checks the personal-info screen end to end under Robolectric: sign in, open PersonalActivity
 * from the Mine tab, save, then read the result back from the server and the Mine tab. The first
 * test runs in a fixed order. An empty name is refused first. The gallery and crop results are
 * then fed in by hand. The save is confirmed through the server's login reply and the uploaded
 * image. Last, the result is returned to the main activity so the Mine tab reloads. The second
 * test runs a save with the network off and checks that the error toast appears and the loading
 * indicator closes.
 */
package com.norridor.marketing.mineManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.huibase.Utils.CommonPreferences;
import com.norridor.marketing.R;
import com.norridor.marketing.TestSupport;
import com.norridor.marketing.mainManager.fragment.MineFragment;
import com.norridor.marketing.mineManager.controller.PersonalActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Name, post and a cropped avatar are saved on the server and shown in the Mine tab; an empty name is refused. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    /**
     * Fills a bitmap with one colour and writes it as JPEG, so later checks can tell images apart
     * by size and colour.
     */
    private static void writeImage(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    @Test
    public void savesNamePostAndCroppedAvatar() throws Exception {
        TestSupport.signIn("13900050002", "pass5002");
        MineFragment mine = TestSupport.mainTab(4);
        Activity main = mine.getActivity();
        TestSupport.click(mine.getView().findViewById(R.id.llMine_name));
        Intent toPersonal = TestSupport.started(main, PersonalActivity.class);
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, toPersonal).setup().get();
        EditText name = personal.findViewById(R.id.etPersonal_name);
        EditText post = personal.findViewById(R.id.etPersonal_post);
        // The phone 13900050002 is shown as 139****0002: the first three and last four digits stay
        // and the middle four are masked.
        assertEquals("139****0002", ((TextView) personal.findViewById(R.id.tvPersonal_phone)).getText().toString());

        // an empty name is refused
        post.setText("客户经理");
        // Only the post is filled in, so the save has to stop at the name check and show that
        // toast.
        TestSupport.click(personal.findViewById(R.id.tvPersonal_save));
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        // avatar: pick from the gallery, then crop square; the test plays both apps
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage and these permissions must be in place before the photo tap, or the
        // gallery intent below would never be started.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.click(personal.findViewById(R.id.ivPersonal_photo));
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.photo_gallery));
        Intent pick = TestSupport.started(personal, i -> Intent.ACTION_PICK.equals(i.getAction()));
        File picked = new File(personal.getCacheDir(), "picked.jpg");
        // The picked image is 120x80 and blue, so it differs in both shape and colour from the
        // cropped one written later.
        writeImage(picked, 120, 80, Color.BLUE);
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = TestSupport.started(personal, i -> "com.android.camera.action.CROP".equals(i.getAction()));
        // The crop request must take the picked file as input and ask for a 1:1 aspect.
        assertEquals(Uri.fromFile(picked), crop.getData());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        // The test acts as the crop app and writes a red 64x64 JPEG to the path the activity gave
        // in EXTRA_OUTPUT.
        writeImage(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 64, 64, Color.RED);
        // The result intent is null, so the activity has to read the crop from its own output file
        // rather than from returned data.
        shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, null);

        name.setText("王小明");
        TestSupport.click(personal.findViewById(R.id.tvPersonal_save));
        // The save runs asynchronously, so the test polls for the success toast.
        TestSupport.waitFor("the save", () -> "保存信息成功".equals(ShadowToast.getTextOfLatestToast()));

        // the stand-in holds name, post and the cropped image
        JSONObject user = new JSONObject(TestSupport.post("UserLoginOfPassword.ashx", new JSONObject()
                .put("phone", "13900050002").put("pwd", MD5.md5("pass5002")))).getJSONArray("data").getJSONObject(0);
        // The record comes from the password login reply, whose data[0] holds nickname, post and
        // headimg.
        assertEquals("王小明", user.getString("nickname"));
        assertEquals("客户经理", user.getString("post"));
        // headimg is a path relative to the server, so the saved preference must hold it prefixed
        // with app_server_url.
        String avatarUrl = TestSupport.app().getString(R.string.app_server_url) + user.getString("headimg");
        assertEquals(avatarUrl, new CommonPreferences(personal).getUserHeaderImg());
        try (InputStream in = new URL(avatarUrl).openStream()) {
            byte[] bytes = in.readAllBytes();
            Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Width 64 and a red centre pixel show that the crop was uploaded, not the 120-wide
            // blue pick. Thresholds are used because JPEG changes colours slightly.
            assertEquals(64, saved.getWidth());
            assertTrue(Color.red(saved.getPixel(32, 32)) > 200 && Color.blue(saved.getPixel(32, 32)) < 50);
        }

        // back in the Mine tab
        personal.finish();
        shadowOf(main).receiveResult(toPersonal, Activity.RESULT_OK, null);
        // Idling runs the Mine tab's reload before its views are read.
        TestSupport.idle();
        View root = mine.getView();
        assertEquals("王小明", ((TextView) root.findViewById(R.id.tvMine_name)).getText().toString());
        assertEquals("职位：客户经理", ((TextView) root.findViewById(R.id.tvMine_position)).getText().toString());
        ImageView head = root.findViewById(R.id.ivMine_head);
        // The avatar loads asynchronously, so the test waits until the image view holds a bitmap
        // whose corner is red.
        TestSupport.waitFor("the avatar", () -> head.getDrawable() instanceof BitmapDrawable
                && Color.red(((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(0, 0)) > 200);
    }

    @Test
    public void closesLoadingWhenTheSaveCannotReachTheServer() {
        TestSupport.offline(() -> {
            // The activity is built without the Mine tab's intent, since only the failed save is
            // under test.
            PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
            ((EditText) personal.findViewById(R.id.etPersonal_name)).setText("王小明");
            assertEquals(TestSupport.app().getString(R.string.network_error), TestSupport.clickForToast(personal.findViewById(R.id.tvPersonal_save)));
            // After the failure the loading indicator must be gone, not left covering the screen.
            assertFalse(TestSupport.loadingShows(personal));
        });
    }
}

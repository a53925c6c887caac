package com.norridor.marketing.Utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera, gallery and crop intents for the card photo and the avatar, plus the conversions the
 * callers need (picked Uri → file path, Uri → Bitmap, Bitmap → Base64).
 * The crop result comes back to the caller's onActivityResult under {@link #REQUEST_CROP} (69).
 */
public class PhotoUtils {

    public static final int REQUEST_CROP = 69;

    /**
     * Creates the folder if it is missing and returns its path.
     */
    public static String checkDirPath(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * Opens the camera from a fragment; the photo is written to outFile and the fragment gets
     * requestCode back.
     */
    public static void takePictureFragment(Fragment fragment, Context context, File outFile, int requestCode) {
        fragment.startActivityForResult(cameraIntent(outFile), requestCode);
    }

    /**
     * Opens the camera from an activity; the photo is written to outFile.
     */
    public static void takePicture(Activity activity, File outFile, int requestCode) {
        activity.startActivityForResult(cameraIntent(outFile), requestCode);
    }

    /**
     * Opens the gallery from a fragment; the picked image's Uri comes back in the result data.
     */
    public static void openPicFragment(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(galleryIntent(), requestCode);
    }

    /**
     * Opens the gallery from an activity; the picked image's Uri comes back in the result data.
     */
    public static void openPic(Activity activity, int requestCode) {
        activity.startActivityForResult(galleryIntent(), requestCode);
    }

    /**
     * Starts the system crop from a fragment: src is cropped at aspectX:aspectY and written to
     * dst; the fragment gets {@link #REQUEST_CROP} back. src may be a plain file path parsed as a
     * Uri (no scheme).
     */
    public static void cropImageUriFragment(Fragment fragment, Context context, Uri src, Uri dst,
                                            float aspectX, float aspectY) {
        fragment.startActivityForResult(cropIntent(src, dst, aspectX, aspectY), REQUEST_CROP);
    }

    /**
     * Starts the system crop from an activity; see {@link #cropImageUriFragment}.
     */
    public static void cropImageUri(Activity activity, Uri src, Uri dst, float aspectX, float aspectY) {
        activity.startActivityForResult(cropIntent(src, dst, aspectX, aspectY), REQUEST_CROP);
    }

    /**
     * Returns a file path for a picked image: the path of a file: (or scheme-less) Uri, the
     * MediaStore DATA column of a content: Uri, or else a copy of the content in the cache
     * folder. Returns null if none of these works.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = queryDataColumn(context, uri);
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Decodes the image behind the Uri (file:, scheme-less path or content:); null if it cannot
     * be read.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            if (path == null || !new File(path).exists()) {
                return null;
            }
            return BitmapFactory.decodeFile(path);
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * JPEG-compresses the bitmap and returns it as Base64 on one line (no line breaks), ready to
     * be put in a JSON string.
     */
    public static String bitmapStreamToBaseStringImg(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Asks the media scanner to rescan the file or folder so gallery listings see it.
     */
    public static void updateFileFromDatabase(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filePath}, null, null);
    }

    private static Intent cameraIntent(File outFile) {
        allowFileUris();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    private static Intent cropIntent(Uri src, Uri dst, float aspectX, float aspectY) {
        allowFileUris();
        // getPath gives a bare path, which Uri.parse turns into a Uri without a scheme
        if (src != null && src.getScheme() == null && src.getPath() != null) {
            src = Uri.fromFile(new File(src.getPath()));
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", Math.round(aspectX));
        intent.putExtra("aspectY", Math.round(aspectY));
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * The camera, crop and share intents carry file: Uris. From API 24 the platform refuses to send
     * those unless the VM policy that detects it is replaced.
     */
    static void allowFileUris() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // provider without a DATA column
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        File target = new File(context.getCacheDir(), "picked_image.jpg");
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

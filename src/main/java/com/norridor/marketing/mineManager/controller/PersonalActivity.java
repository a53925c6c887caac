/*
 * Lets the user view and edit their profile: avatar, name and post, with the login phone number
 * shown masked. initView fills the form from the values stored in commonPreferences. Tapping the
 * avatar requests camera and storage permissions, and granted() opens a bottom sheet to take a
 * photo or pick one from the gallery. Either path hands the image to a 1:1 crop, and the cropped
 * bitmap is turned into a string by PhotoUtils.bitmapStreamToBaseStringImg and kept in
 * headerImgStringData. Saving checks the name and post, then sends them with that image string in
 * one REQUEST_PERSONAL_EDIT request; a status-1 reply stores the returned image path, the name and
 * the post in preferences.
 */
package com.norridor.marketing.mineManager.controller;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norridor.huibase.BaseAction.RequestParamsModel;
import com.norridor.huibase.BaseAction.StatusMessage;
import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.BaseViewManager.BaseHuiApp;
import com.norridor.huibase.Utils.JsonMananger;
import com.norridor.huibase.Utils.PrivacyUtil;
import com.norridor.marketing.BaseViewManager.BaseActivity;
import com.norridor.marketing.CommonAdapter.OnMultiClickListener;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.PhotoUtils;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.mainManager.controller.MarketApp;

import java.io.File;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_personal)
public class PersonalActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ivPersonal_photo)
    private ImageView ivPersonal_photo;
    @ViewInject(R.id.etPersonal_name)
    private EditText etPersonal_name;
    @ViewInject(R.id.etPersonal_post)
    private EditText etPersonal_post;
    @ViewInject(R.id.tvPersonal_phone)
    private TextView tvPersonal_phone;
    @ViewInject(R.id.tvPersonal_save)
    private TextView tvPersonal_save;

    private Dialog photoDialog;

    /**
     * fileUriPath is the same file as fileUri, written as a path string so it can be handed to
     * PhotoUtils.updateFileFromDatabase.
     */
    private final String folderUriPath = Environment.getExternalStorageDirectory().getPath() + "/image_app";
    private final String fileUriPath = Environment.getExternalStorageDirectory().getPath() + "/image_app/photo.jpg";
    /**
     * The camera output and the crop output are fixed files in the same folder, so each new photo
     * or crop overwrites the previous one.
     */
    private final File fileUri = new File(PhotoUtils.checkDirPath(folderUriPath), "/photo.jpg");
    private final File fileCropUri = new File(PhotoUtils.checkDirPath(folderUriPath), "/cropphoto.jpg");
    /**
     * Set in the camera or gallery branch just before the crop starts, and read when the crop
     * result comes back, so it must be assigned before REQUEST_CROP is handled.
     */
    private Uri cropImageUri;

    /**
     * Stays empty until a crop succeeds; editPersonalInfo sends it as it is, so saving without a
     * new photo sends an empty headimg.
     */
    private String headerImgStringData = "";
    private String nick_name = "";
    private String user_post = "";

    @Override
    public void initView(String title) {
        super.initView("个人信息");

        // The placeholder shows while the stored avatar URL loads, and also when there is none.
        Glide.with(mContext).load(commonPreferences.getUserHeaderImg()).apply(new RequestOptions().placeholder(R.drawable.ic_head)).into(ivPersonal_photo);
        if (commonPreferences.getUserNickName().equals("")) {
            etPersonal_name.setText("");
        } else {
            etPersonal_name.setText(commonPreferences.getUserNickName());
        }
        // Unlike the name, an empty post is written as the literal text 未设置 into the editable
        // field, so it passes the non-empty check on save unless the user clears it.
        if (commonPreferences.getUserPost().equals("")) {
            etPersonal_post.setText("未设置");
        } else {
            etPersonal_post.setText(commonPreferences.getUserPost());
        }
        if (commonPreferences.getUserLoginName().equals("")) {
            tvPersonal_phone.setText("未设置");
        } else {
            // The masking is for display only; editPersonalInfo sends the unmasked stored login
            // name as mobile.
            tvPersonal_phone.setText(PrivacyUtil.hidePhoneNo(commonPreferences.getUserLoginName()));
        }

        initViewListener();
    }

    private void initViewListener() {
        // One listener serves both views and onClick tells them apart by id.
        View[] views = new View[]{ivPersonal_photo, tvPersonal_save};
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A click is ignored unless MarketApp.isCanClick() returns true.
        if (MarketApp.isCanClick()) {

            switch (v.getId()) {
                case R.id.ivPersonal_photo:
                    // The photo sheet opens only from granted(), so nothing happens on a tap until
                    // the permissions are held.
                    requestPermissions(mContext, permissions);
                    break;

                case R.id.tvPersonal_save:
                    // The values are copied into fields at save time so that
                    // editInformationBeanData stores exactly what was sent, even if the user edits
                    // the fields while the request runs.
                    nick_name = etPersonal_name.getText().toString();
                    user_post = etPersonal_post.getText().toString();
                    if (nick_name.equals("")) {
                        ToastUtils.showAnimToast("请输入姓名");
                    } else if (user_post.equals("")) {
                        ToastUtils.showAnimToast("请输入职位");
                    } else {
                        editPersonalInfo();
                    }
                    break;
            }

        }
    }

    private final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};

    @Override
    public void granted() {
        showPhotoDialog();    //权限已开启
    }

    @Override
    public void denied() {
        ToastUtils.showAnimToast("权限不足");  //权限不足
    }

    // 底部选择弹框
    private void showPhotoDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_head_photo, null);
        // The dialog window is created and styled only on the first call and is reused after that.
        if (photoDialog == null) {
            photoDialog = new Dialog(mContext, R.style.BottomDialog);
            photoDialog.setContentView(view);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // The content view is stretched to the full screen width so the sheet spans the bottom
            // edge.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            view.setLayoutParams(layoutParams);
            photoDialog.setCanceledOnTouchOutside(true);    //外部点击取消
            Window dialogWindow = photoDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.BottomAnimation);
        }
        photoDialog.show();

        view.findViewById(R.id.photo_cancel).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                photoDialog.dismiss();
            }
        });
        view.findViewById(R.id.photo_camera).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                photoDialog.dismiss();
                // The camera writes to fileUri, and the result is handled under
                // REQUEST_CODE_CAMERA in onActivityResult.
                PhotoUtils.takePicture(mActivity, fileUri, CommonCode.REQUEST_CODE_CAMERA);
            }
        });
        view.findViewById(R.id.photo_gallery).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                photoDialog.dismiss();
                // The picked image comes back as the Uri in the result's data, handled under
                // REQUEST_CODE_GALLERY.
                PhotoUtils.openPic(mActivity, CommonCode.REQUEST_CODE_GALLERY);
            }
        });
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // MEDIA_MOUNTED means the storage is present with read and write access; any other state
        // counts as no card.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 如果是直接从相册获取
            case CommonCode.REQUEST_CODE_GALLERY:
                // The gallery branch does not check resultCode. It goes on only if data carries a
                // Uri and PhotoUtils.getPath resolves it to a non-empty path; otherwise it ends
                // silently with no toast.
                if (hasSdcard()) {
                    cropImageUri = Uri.fromFile(fileCropUri);
                    if (data != null) {
                        if (data.getData() != null) {
                            String aPath = PhotoUtils.getPath(mActivity, data.getData());
                            if (!TextUtils.isEmpty(aPath)) {
                                Uri imageUri = Uri.parse(aPath);
                                if (imageUri != null) {
                                    PhotoUtils.cropImageUri(mActivity, imageUri, cropImageUri, 1f, 1f);
                                }
                            }
                        }
                    }
                } else {
                    ToastUtils.showAnimToast("没有SD卡");
                }
                break;

            // 调用照相机返回图片文件
            case CommonCode.REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // The camera saved its picture into fileUri, so the image is read back from
                    // that file rather than from the result's data.
                    Uri imageUri = Uri.fromFile(fileUri);  //调用系统相机之后返回原图resultCode == RESULT_OK
                    if (imageUri != null) {
                        // The 1f, 1f ratio asks for a square crop; its output goes to cropImageUri
                        // and comes back under PhotoUtils.REQUEST_CROP.
                        PhotoUtils.cropImageUri(mActivity, imageUri, cropImageUri, 1f, 1f);
                    }
                }
                break;

            // 裁剪图片返回之后
            case PhotoUtils.REQUEST_CROP:
                if (resultCode == RESULT_OK) {

                    // Reads the cropped file through the cropImageUri that the camera or gallery
                    // branch set before the crop started.
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, mActivity);
                    if (bitmap != null) {
                        // The string is only kept here for the next save; nothing is uploaded at
                        // this step.
                        headerImgStringData = PhotoUtils.bitmapStreamToBaseStringImg(bitmap);
                        ivPersonal_photo.setImageBitmap(bitmap);
                    }
                }
                break;
        }
    }

    /*
     * 请求修改图片接口
     * */
    public HashMap<String, String> fixPostImageDataInfo(String headerImg) {
        // Builds the avatar-only request body under the F_UserId and Avatar keys, wrapped under
        // "data" like the other requests, and is called from doInBackground when the request is
        // sent.
        dialog.show();
        HashMap<String, String> data = new HashMap<>();
        data.put("F_UserId", commonPreferences.getUserId());
        data.put("Avatar", headerImg);
        HashMap<String, String> params = new HashMap<>();
        params.put("data", RequestParamsModel.commonRequestParamsToJson(data));
        return params;
    }

    public void editPersonalInfo() {
        dialog.show();

        HashMap<String, String> data = new HashMap<>();
        data.put("userid", commonPreferences.getUserId());
        data.put("headimg", headerImgStringData);
        data.put("nickname", nick_name);
        data.put("mobile", commonPreferences.getUserLoginName());
        data.put("post", user_post);
        // requestMap must be assigned before request() because the REQUEST_PERSONAL_EDIT branch of
        // doInBackground posts it.
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(data));
        request(CommonCode.REQUEST_PERSONAL_EDIT, true);
    }

    @Override
    public void doInBackground(int requestCode, AsyncResult asyncResult) throws HttpException {
        switch (requestCode) {
            case CommonCode.REQUEST_EDIT_HEAD_PHOTO: {
                // The avatar body is built when the request is sent, so it carries whatever
                // headerImgStringData holds at that moment.
                action.requestTunaiCardPostHttpData(asyncResult, fixPostImageDataInfo(headerImgStringData), CommonUrl.editAvatarUrl);
                break;
            }
            case CommonCode.REQUEST_PERSONAL_EDIT: {
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestEditUserInfoUrl);
                break;
            }

        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case CommonCode.REQUEST_EDIT_HEAD_PHOTO:
                jsonToHeaderAdvBeanData(result.toString());
                break;

            case CommonCode.REQUEST_PERSONAL_EDIT:
                editInformationBeanData(result.toString());
                break;
        }
    }

    @Override
    public void onFailure(int what, int state, Object result) {
        // The request code is ignored, so both requests share the same network-error handling.
        dialog.dismiss();
        com.norridor.huibase.Utils.DialogToast.T.showAnimErrorToast(this, getResources().getString(R.string.network_error));
    }

    public void editInformationBeanData(String result) {
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(result)) {

                StatusMessage message = JsonMananger.jsonToBean(result, StatusMessage.class);
                if (message != null) {
                    // Status 1 means saved; any other status shows the server's message text as
                    // the error.
                    if (message.getStatus() == 1) {
                        // On success the message holds the image path, and the server prefix
                        // APP_SERVER_SUO_URL is added to it to form the stored avatar URL.
                        commonPreferences.saveUserHeaderImg(BaseHuiApp.APP_SERVER_SUO_URL + message.getMessage());
                        commonPreferences.saveNickName(nick_name);
                        commonPreferences.saveUserPost(user_post);
                        ToastUtils.showAnimSuccessToast("保存信息成功");
                    } else {
                        ToastUtils.showAnimErrorToast(message.getMessage());
                    }
                } else {
                    ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
                }
            } else {
                ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
            }

        } catch (HttpException e) {
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
        }
    }

    public void jsonToHeaderAdvBeanData(String result) {
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(result)) {

                StatusMessage statusMessage = JsonMananger.jsonToBean(result, StatusMessage.class);
                if (statusMessage != null) {
                    if (statusMessage.getStatus() == 1) {
                        // A success status with an empty message is still treated as a failure,
                        // because there is no image path to store.
                        if (!TextUtils.isEmpty(statusMessage.getMessage())) {
                            commonPreferences.saveUserHeaderImg(BaseHuiApp.APP_SERVER_SUO_URL + statusMessage.getMessage());

                            Glide.with(mContext).load(commonPreferences.getUserHeaderImg()).into(ivPersonal_photo);

                            // Both the image folder and the camera output file are passed to
                            // PhotoUtils.updateFileFromDatabase after the new avatar is stored.
                            PhotoUtils.updateFileFromDatabase(mContext, folderUriPath);
                            PhotoUtils.updateFileFromDatabase(mContext, fileUriPath);

                            ToastUtils.showAnimSuccessToast("修改成功");
                        } else {
                            ToastUtils.showAnimErrorToast("修改失败");
                        }
                    } else {
                        com.norridor.huibase.Utils.DialogToast.T.showAnimErrorToast(this, statusMessage.getMessage());
                    }
                } else {
                    com.norridor.huibase.Utils.DialogToast.T.showAnimErrorToast(this, getResources().getString(R.string.toast_request_failed));
                }
            } else {
                com.norridor.huibase.Utils.DialogToast.T.showAnimErrorToast(this, getResources().getString(R.string.toast_request_failed));
            }
        } catch (HttpException e) {
            com.norridor.huibase.Utils.DialogToast.T.showAnimErrorToast(this, getResources().getString(R.string.toast_request_unusual));
        }
    }

}

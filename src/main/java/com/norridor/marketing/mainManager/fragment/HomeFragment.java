/*
 * Drives the home screen: it loads a banner carousel on start, lets the user photograph or pick a
 * business card, and sends the cropped image for recognition. The photo flow runs from onClick
 * through the permission request and showPhotoDialog to onActivityResult. There the camera or
 * gallery result is cropped to 16:9 and the crop is encoded into opimg. getBusinessCardInformation
 * posts opimg from a worker thread, passes the parsed card to CardsResultActivity, clears opimg
 * and reports a usage count. Banner and count requests go through the base class request,
 * doInBackground and onSuccess or onFailure, sharing requestMap and the base dialog.
 */
package com.norridor.marketing.mainManager.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norridor.banner.Banner;
import com.norridor.banner.indicator.CircleIndicator;
import com.norridor.huibase.BaseAction.RequestParamsModel;
import com.norridor.huibase.BaseAction.StatusMessage;
import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.Utils.JsonMananger;
import com.norridor.marketing.BaseViewManager.BaseFragment;
import com.norridor.marketing.CommonAdapter.OnMultiClickListener;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.HttpUtils;
import com.norridor.marketing.Utils.MyBanner.ImageBannerAdapter;
import com.norridor.marketing.Utils.PhotoUtils;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.homeManager.controller.CardsResultActivity;
import com.norridor.marketing.homeManager.model.BusinessCardModel;
import com.norridor.marketing.homeManager.model.HomeBannerModel;
import com.norridor.marketing.mainManager.controller.MainActivity;
import com.norridor.marketing.mainManager.controller.MarketApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.xutils.view.annotation.ViewInject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    //top
    @ViewInject(R.id.llTopM_top)
    private LinearLayout llTopM_top;
    @ViewInject(R.id.tvTopM_tittle)
    private TextView tvTopM_tittle;
    @ViewInject(R.id.tvTopM_right)
    private TextView tvTopM_right;

    @ViewInject(R.id.ivHome_image_zheng)
    private ImageView ivHome_image_zheng;
    @ViewInject(R.id.tvHome_identify)
    private TextView tvHome_identify;

    /**
     * Request codes for the two launches of CardsResultActivity, after recognition and for manual
     * entry; onActivityResult handles an OK result from either one the same way.
     */
    public static final int REQUESTCODE_CARDSRESULT = 1100;
    public static final int REQUESTCODE_INPUTCARDS = 1200;

    /**
     * True until the first successful banner response; that response builds the banner adapter,
     * and later ones only swap its data.
     */
    private boolean isFirstRefresh = true;
    /**
     * Banner rows held by the adapter built in initBannerViews; the list is replaced in place on
     * each successful response.
     */
    private final List<HomeBannerModel.DataBean> listBanner = new ArrayList<>();
    @ViewInject(R.id.banner_home)
    private Banner banner_home;

    /**
     * 名片照片
     */
    private Dialog photoDialog;
    private final String folderUriPath = Environment.getExternalStorageDirectory().getPath() + "/image_app";
    private final String fileUriPath = Environment.getExternalStorageDirectory().getPath() + "/image_app/photo.jpg";
    /**
     * Camera output file; its uri is the crop input in the camera branch of onActivityResult.
     */
    private final File fileUri = new File(PhotoUtils.checkDirPath(folderUriPath), "/photo.jpg");
    /**
     * Crop output file; its uri is stored in cropImageUri before each crop starts.
     */
    private final File fileCropUri = new File(PhotoUtils.checkDirPath(folderUriPath), "/cropphoto.jpg");
    /**
     * Set just before each crop is launched and read when the crop result arrives, so the
     * REQUEST_CROP branch relies on a gallery or camera result having come first.
     */
    private Uri cropImageUri;
    /**
     * Encoded card image; an empty string means no photo yet, which tvHome_identify checks before
     * recognition, and it is cleared after a successful recognition.
     */
    private String opimg = "";

    @Override
    public int attachLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(View parentView) {
        //初始化
        tvTopM_tittle.setText("识别客户信息");
        tvTopM_tittle.setTextColor(getResources().getColor(R.color.white));
        llTopM_top.setBackgroundColor(Color.TRANSPARENT);
        tvTopM_right.setText("手工搜索");
        tvTopM_right.setVisibility(View.VISIBLE);
        //加载数据
        onLoadDataRefresh();
        //设置点击回调
        initViewListener();
    }

    private void initViewListener() {
        //设置点击回调
        tvTopM_right.setOnClickListener(this);

        ivHome_image_zheng.setOnClickListener(this);
        tvHome_identify.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click is dropped when MarketApp.isCanClick() returns false.
        if (!MarketApp.isCanClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ivHome_image_zheng:
                // The photo dialog opens only from the granted callback for the camera and storage
                // permissions in permissions; a denial just shows a toast.
                requestPermissions(getActivity(), permissions, new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        showPhotoDialog();
                    }

                    @Override
                    public void denied() {
                        ToastUtils.showAnimToast("请开启相关权限");
                    }
                });
                break;
            case R.id.tvHome_identify:
                // Recognition needs a cropped photo first; without one, a dialog asks for the
                // front of the card.
                if (opimg.equals("")) {
                    showOneDialog("请先上传名片正面照片");
                } else {
                    getBusinessCardInformation();
                }
                break;
            case R.id.tvTopM_right://手工录入
                Intent cardsResultA = new Intent(mContext, CardsResultActivity.class);
                // TypeFrom 1 opens CardsResultActivity for manual entry, while 2 is used after
                // recognition.
                cardsResultA.putExtra("TypeFrom", 1);
                startActivityForResult(cardsResultA, REQUESTCODE_INPUTCARDS);
                break;
        }
    }

    /**
     * 弹出选择照片拍照
     */
    private void showPhotoDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_head_photo, null);
        // Size, gravity and animation are set only when the dialog is first created; later calls
        // reuse it.
        if (photoDialog == null) {
            photoDialog = new Dialog(mContext, R.style.BottomDialog);
            photoDialog.setContentView(contentView);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            layoutParams.width = getResources().getDisplayMetrics().widthPixels; //设置当前弹框的大小为屏幕的宽
            contentView.setLayoutParams(layoutParams);
            photoDialog.setCanceledOnTouchOutside(true);
            photoDialog.getWindow().setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
            photoDialog.getWindow().setWindowAnimations(R.style.BottomAnimation); //添加动画
        }
        photoDialog.show();

        contentView.findViewById(R.id.photo_cancel).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                photoDialog.dismiss();
            }
        });
        contentView.findViewById(R.id.photo_camera).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                photoDialog.dismiss();
                // The camera writes to fileUri, and the result comes back under
                // REQUEST_CODE_CAMERA.
                PhotoUtils.takePictureFragment(HomeFragment.this, mContext, fileUri, CommonCode.REQUEST_CODE_CAMERA);
            }
        });
        contentView.findViewById(R.id.photo_gallery).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                photoDialog.dismiss();
                // The picked image comes back under REQUEST_CODE_GALLERY, with its uri in the
                // result data.
                PhotoUtils.openPicFragment(HomeFragment.this, CommonCode.REQUEST_CODE_GALLERY);
            }
        });
    }

    /**
     * 判断SD是否可用
     *
     * @return
     */
    public static boolean hasSdcard() {
        // True only when the external storage state is MEDIA_MOUNTED.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The gallery branch checks storage and the returned data instead of resultCode; a
            // result without data or without a resolvable path stops here without cropping.
            case CommonCode.REQUEST_CODE_GALLERY: { //打开相册
                if (hasSdcard()) {
                    cropImageUri = Uri.fromFile(fileCropUri);
                    if (data != null && data.getData() != null) {
                        // PhotoUtils resolves the picked uri to a path, which is parsed back into
                        // a uri as the crop input.
                        String path = PhotoUtils.getPath(mActivity, data.getData());
                        if (!TextUtils.isEmpty(path)) {
                            Uri newUri = Uri.parse(path);
                            if (newUri != null) {
                                // Both sources crop at a 16:9 aspect into fileCropUri.
                                PhotoUtils.cropImageUriFragment(HomeFragment.this, mContext, newUri, cropImageUri, 16, 9);
                            }
                        }
                    }
                } else {
                    ToastUtils.showAnimToast("没有SD卡");
                }
                break;
            }
            case CommonCode.REQUEST_CODE_CAMERA: { //拍照
                if (resultCode == Activity.RESULT_OK) {
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // The camera has already written the photo to fileUri, so that file is the
                    // crop input.
                    Uri inputUri = Uri.fromFile(fileUri);
                    if (inputUri != null) {
                        PhotoUtils.cropImageUriFragment(this, mContext, inputUri, cropImageUri, 16, 9);
                    }
                }
                break;
            }
            case PhotoUtils.REQUEST_CROP: //裁切照片
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped bitmap is read back from cropImageUri, encoded into opimg and
                    // shown as the preview; a null bitmap leaves opimg unchanged.
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, mActivity);
                    if (bitmap != null) {
                        opimg = PhotoUtils.bitmapStreamToBaseStringImg(bitmap);
                        ivHome_image_zheng.setImageBitmap(bitmap);
                    }
                }
                break;
            case REQUESTCODE_CARDSRESULT:
            case REQUESTCODE_INPUTCARDS:
                // An OK result from either CardsResultActivity launch switches the host activity's
                // tab host to index 3; the cast requires the host to be MainActivity.
                if (resultCode == Activity.RESULT_OK) {
                    ((MainActivity) getActivity()).getmFragmentTabHost().setCurrentTab(3);
                }
                break;
        }
    }


    /**
     * Bound to the looper of the thread that creates the fragment; the worker thread in
     * getBusinessCardInformation posts its results here, so the dialog, views and toasts are
     * updated on that thread.
     */
    Handler handler = new Handler();

    public void getBusinessCardInformation() {
        // Shown before the worker starts and dismissed by whichever runnable the worker posts
        // back, on success or failure.
        dialog.show();

        final Map<String, String> headers = new HashMap<String, String>();
        final String APPCODE = "YOUR_APPCODE";
        // The Authorization header is the APPCODE constant after an "APPCODE " prefix, and the
        // body is declared as UTF-8 JSON.
        headers.put("Authorization", "APPCODE " + APPCODE);
        headers.put("Content-Type", "application/json; charset=UTF-8");

        Map<String, String> querys = new HashMap<String, String>();
        // The body is a JSON object with opimg as the image value, built by string concatenation;
        // querys stays empty.
        String bodys = "{\"image\":\"" + opimg + "\"}";

        // The network call runs on a new thread; any exception from the POST or from reading the
        // entity falls to the outer catch, which posts a network error toast and a dialog
        // dismissal.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = MarketApp.ocrHost;
                    String path = "/rest/160601/ocr/ocr_business_card.json";
                    HttpResponse response = HttpUtils.doPost(url, path, "POST", headers, querys, bodys);
                    // Reads the whole response body into a string before handing it to the
                    // handler.
                    String resultInfo = EntityUtils.toString(response.getEntity());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!TextUtils.isEmpty(resultInfo)) {
                                    BusinessCardModel model = JsonMananger.jsonToBean(resultInfo, BusinessCardModel.class);

                                    // Success needs a parsed model whose isSuccess is true; the
                                    // model, the image and TypeFrom 2 are passed to
                                    // CardsResultActivity.
                                    if (model != null && model.isSuccess()) {
                                        Intent cardsResultA = new Intent(mContext, CardsResultActivity.class);
                                        cardsResultA.putExtra("TypeFrom", 2);
                                        cardsResultA.putExtra("OpImg", opimg);
                                        cardsResultA.putExtra("CardsModel", model);
                                        startActivityForResult(cardsResultA, REQUESTCODE_CARDSRESULT);

                                        // opimg and the preview are reset only after a successful
                                        // recognition, so a failure keeps the photo for another
                                        // try.
                                        opimg = "";
                                        ivHome_image_zheng.setImageResource(R.drawable.ic_add_image);
                                        //请求数量统计
                                        requestCountInfoUrl();
                                    } else {
                                        ToastUtils.showAnimErrorToast("名片识别失败");
                                    }
                                } else {
                                    ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
                                }
                            } catch (HttpException e) {
                                ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
                            }
                            // Dismissed after every outcome inside this runnable, including a
                            // parse exception.
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * json数据：图片base64
     *
     * @return
     */
    private String cardImg() {
        Map<String, String> params = new HashMap<>();
        params.put("image", opimg);
        return RequestParamsModel.commonRequestParamsToJson(params);
    }

    /**
     * 在线广告
     */
    public void requestHomePagerInfoUrl() {
        // The banner request sends an empty requestMap, which doInBackground reads under
        // REQUEST_BANNER_INFO.
        requestMap = new HashMap<>();
        request(CommonCode.REQUEST_BANNER_INFO, true);
    }

    /**
     * 在线点击统计
     */
    public void requestCountInfoUrl() {
        Map<String, String> params = new HashMap<>();
        // Usage count request with type 0, sent after each successful recognition; its reply is
        // only parsed.
        params.put("type", "0");

        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(params));
        request(CommonCode.REQUEST_CARD_INFO, true);
    }

    @Override
    public void doInBackground(int requestCode, AsyncResult asyncResult) throws HttpException {
        // Both codes post the shared requestMap, so each request method sets requestMap right
        // before calling request.
        switch (requestCode) {
            case CommonCode.REQUEST_BANNER_INFO:
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.getHomeBannerUrl);
                break;
            case CommonCode.REQUEST_CARD_INFO:
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestCountUsedTimesUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object obj) {
        // A null result is treated as an empty string, so each handler takes its empty-response
        // branch instead of throwing.
        if (obj == null) obj = "";
        switch (requestCode) {
            case CommonCode.REQUEST_BANNER_INFO:
                homeBannerDataToBean(obj.toString());
                break;
            case CommonCode.REQUEST_CARD_INFO:
                getCountInfoDataToBean(obj.toString());
                break;
        }
    }

    /**
     * Any failed request, banner or count, dismisses the dialog and shows the network error toast.
     */
    @Override
    public void onFailure(int requestCode, int state, Object obj) {
        //error
        dialog.dismiss();
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    /**
     * 统计
     *
     * @param s
     */
    private void getCountInfoDataToBean(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                StatusMessage msg = JsonMananger.jsonToBean(s, StatusMessage.class);
                if (msg != null) {
                    msg.getStatus();
                }
            } catch (HttpException e) {
            }
        }
    }

    /**
     * 轮播图
     *
     * @param response
     */
    public void homeBannerDataToBean(String response) {
        // Dismisses the dialog shown by onLoadDataRefresh before parsing, so it closes even when
        // the body is empty or invalid.
        dialog.dismiss();
        if (!TextUtils.isEmpty(response)) {
            try {
                HomeBannerModel model = JsonMananger.jsonToBean(response, HomeBannerModel.class);
                if (model != null) {
                    // Only status 1 replaces the banners; other statuses and parse errors keep the
                    // current carousel without a message.
                    if (model.getStatus() == 1) {
                        listBanner.clear();
                        for (HomeBannerModel.DataBean banner : model.getData()) {
                            listBanner.add(banner);
                        }
                        // The first successful response builds the adapter around listBanner;
                        // later ones pass the refreshed list to setDatas.
                        if (isFirstRefresh) {
                            initBannerViews();
                        } else {
                            banner_home.setDatas(listBanner);
                        }
                    }
                }
            } catch (HttpException e) {
            }
        }
    }

    private void initBannerViews() {
        // The flag is cleared first, so every later response goes to setDatas.
        isFirstRefresh = false;
        // The lifecycle observer ties the banner to this fragment's lifecycle.
        banner_home.setAdapter(new ImageBannerAdapter(mContext, listBanner))
                .addBannerLifecycleObserver(this)//添加生命周期观察者
                .setIndicator(new CircleIndicator(mContext));
        //设置摇摆效果
        banner_home.setBannerGalleryEffect(0, 10);
    }

    private void onLoadDataRefresh() {
        // The dialog shown here is closed by homeBannerDataToBean or onFailure.
        dialog.show();
        onLoadData();
    }

    private void onLoadData() {
        requestHomePagerInfoUrl();
    }


    /**
     * 拍照权限
     */
    Intent intent = null;
    //创建数组存放所有可能出现的权限
    private final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

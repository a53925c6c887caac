/*
 * Builds the app's main screen as a tab bar and checks the server for a newer app version once the
 * tabs are set up. The tabs come from three arrays in MainTabBarController that are read by index.
 * The version request goes through the base class's request cycle: the shared requestMap is
 * filled, then doInBackground posts it and onSuccess parses the reply. The reply leads to one of
 * three outcomes: a blocking system-upgrade notice, UpdateAppActivity for a higher version code,
 * or nothing. The back key needs two presses within two seconds to close the screen.
 */
package com.norridor.marketing.mainManager.controller;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norridor.huibase.BaseAction.RequestParamsModel;
import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.Utils.AppUtils;
import com.norridor.huibase.Utils.JsonMananger;
import com.norridor.marketing.BaseViewManager.BaseActivity;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.mainManager.model.UpdateCodeModel;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Epoch milliseconds of the last back press that showed the exit toast. Starting at 0 means
     * the first press always shows the toast, because the gap is far above 2000.
     */
    private long startTime = 0;
    private FragmentTabHost mFragmentTabHost;

    /**
     * Returns null until initLayout has assigned the tab host during initView.
     */
    public FragmentTabHost getmFragmentTabHost() {
        return mFragmentTabHost;
    }

    public void setmFragmentTabHost(FragmentTabHost mFragmentTabHost) {
        this.mFragmentTabHost = mFragmentTabHost;
    }

    @Override
    public void initView(String title) {
        // The incoming title is ignored and an empty one is passed to the base class.
        super.initView("");

        initLayout();
        // The request is asynchronous, so its outcome is handled later in onSuccess, after the tab
        // bar is already in place.
        getUpdateCode();
    }

    private void initLayout() {
        mFragmentTabHost = findViewById(R.id.tabhost);
        // setup must come before addTab; each tab's fragment is placed in the contentLayout
        // container.
        mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.contentLayout);
        mFragmentTabHost.getTabWidget().setDividerDrawable(null);

        String[] tabText = MainTabBarController.getTabText();
        // The text array sets the tab count, and index i is also used into the image and fragment
        // arrays, so all three must keep the same length and order.
        for (int i = 0; i < tabText.length; ++i) {
            TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(tabText[i]).setIndicator(getTabView(i));

            mFragmentTabHost.addTab(tabSpec, MainTabBarController.getFragments()[i], null);
            // Each pass overwrites the tag, so after the loop it holds the last index, 4 with the
            // five current tabs.
            mFragmentTabHost.setTag(i);
        }
    }

    private View getTabView(int index) {
        // Inflated without a parent; the tab widget attaches it when the spec is added with this
        // view as its indicator.
        View tabView = LayoutInflater.from(this).inflate(R.layout.tabitem_havetext, null);
        TextView itemTextView = tabView.findViewById(R.id.itemTextView);
        ImageView itemImgView = tabView.findViewById(R.id.itemImgView);

        itemTextView.setText(MainTabBarController.getTabText()[index]);
        itemImgView.setImageDrawable(getResources().getDrawable(MainTabBarController.getTabImg()[index]));

        return tabView;
    }

    public void getUpdateCode() {
        HashMap<String, String> params = new HashMap<>();
        // Type 1 is the only parameter sent; it is wrapped by commonRequestParamsToJson into the
        // single data entry of requestMap.
        params.put("type", "1");

        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(params));

        // The base class later calls doInBackground and then onSuccess or onFailure with this same
        // code.
        request(CommonCode.REQUEST_UPDATE_CODE, true);
    }

    @Override
    public void doInBackground(int what, AsyncResult result) throws HttpException {
        if (what == CommonCode.REQUEST_UPDATE_CODE) {
            // Reads the requestMap filled in getUpdateCode, so that field must be assigned before
            // request is called.
            action.requestTunaiCardPostHttpData(result, requestMap, CommonUrl.updateAndroidVersionCodeUrl);
        }
    }

    @Override
    public void onSuccess(int what, Object result) {
        if (what == CommonCode.REQUEST_UPDATE_CODE) {
            getUpdateCodeInfoBeanData(result.toString());
        }
    }

    @Override
    public void onFailure(int what, int resultCode, Object exception) {
    }

    /**
     * Turns the server reply into an action: nothing happens if the text is empty, the status is
     * not 1, or the data list is empty. Otherwise only the first entry is used.
     */
    private void getUpdateCodeInfoBeanData(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                UpdateCodeModel updateCodeModel = JsonMananger.jsonToBean(result, UpdateCodeModel.class);
                if (updateCodeModel != null && updateCodeModel.getStatus() == 1) {
                    if (updateCodeModel.getData().size() > 0) {
                        UpdateCodeModel.DataBean dataBean = updateCodeModel.getData().get(0);
                        if (!TextUtils.isEmpty(dataBean.getApkversionShow())) {
                            // When the show-version text equals this fixed label, a blocking
                            // notice is shown and no version comparison takes place.
                            if (dataBean.getApkversionShow().equals("系统升级")) {
                                showSystemDialog(dataBean);
                            } else {
                                if (!TextUtils.isEmpty(dataBean.getApkversionInt())) {
                                    // Example: a server value of 12 against an installed code of
                                    // 10 opens the update screen, while 10 against 10 does
                                    // nothing.
                                    if (Integer.parseInt(dataBean.getApkversionInt()) > AppUtils.getVersionCode(mContext)) {
                                        // The upgrade-type flag is stored on MarketApp before the
                                        // screen opens; UpdateAppActivity uses the same flag to
                                        // set whether the update is forced.
                                        MarketApp.isUpdateApp = dataBean.isUpgradeType();
                                        Intent intent = new Intent(this, UpdateAppActivity.class);
                                        // The bean travels as a Serializable extra, and
                                        // UpdateAppActivity reads it back with
                                        // getSerializableExtra under the same key.
                                        intent.putExtra("UpdateBean", dataBean);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (HttpException e) {
        }
    }

    private void showSystemDialog(UpdateCodeModel.DataBean dataBean) {
        // Remarks are joined with a comma and a space into one message, so remarks A and B become
        // "A, B".
        String content = TextUtils.join(", ", dataBean.getRemark());
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_one, null);
        final Dialog dialogCommon = new Dialog(mContext, R.style.MyDialog);
        dialogCommon.setContentView(view);
        // Relies on setContentView having given the view margin layout params; the width is then
        // set to the full screen width.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(params);
        dialogCommon.setCanceledOnTouchOutside(false);
        dialogCommon.getWindow().setGravity(Gravity.CENTER);
        ((TextView) view.findViewById(R.id.tvDialogO_title)).setText(dataBean.getApkversionShow());
        ((TextView) view.findViewById(R.id.tvDialogO_message)).setText(content);
        // With the button row hidden and both cancel options turned off, nothing in this method
        // lets the user close the dialog.
        view.findViewById(R.id.llDialogO_button).setVisibility(View.GONE);
        dialogCommon.setCancelable(false);
        dialogCommon.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        long currentMills = System.currentTimeMillis();
        // Example: a press at time t shows the toast. A second press at t+1500 finishes the
        // activity, while a press at t+2500 shows the toast again and restarts the window.
        if (currentMills - startTime >= 2000) {
            ToastUtils.showAnimToast("再按一次退出");
            startTime = currentMills;
        } else {
            finish();
        }
    }

}

package com.norridor.marketing.mainManager.controller;

import com.norridor.huibase.BaseViewManager.BaseHuiApp;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.ToastUtils;

import org.xutils.x;

/**
 * @描述： Application
 * Reads the server addresses from the settings (res/values/config.xml) into the static fields
 * the code uses, and initialises xUtils and ToastUtils.
 */
public class MarketApp extends BaseHuiApp {

    private static MarketApp instance;

    /** 两次点击的最小间隔 */
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime = 0;

    /** 是否强制更新，MainActivity 在打开更新页前写入 */
    public static boolean isUpdateApp = false;
    /** 客服电话 */
    public static String servicePhoneNo = "400-000-0000";
    /** 名片识别服务地址 */
    public static String ocrHost;
    /** 工商信息查询服务地址 */
    public static String registryBase;

    /** Activity 栈 */
    public AppManager appManager;

    public static MarketApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appManager = new AppManager();

        x.Ext.init(this);
        ToastUtils.init(this);

        APP_SERVER_NAME = getString(R.string.app_server_url);
        APP_SERVER_SUO_URL = APP_SERVER_NAME;
        APP_SERVER_URL = APP_SERVER_NAME + "/";
        ocrHost = getString(R.string.ocr_host);
        registryBase = getString(R.string.registry_base);
    }

    /**
     * 防止重复点击
     *
     * @return false when the previous accepted tap was less than 500 ms ago
     */
    public static boolean isCanClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }
}

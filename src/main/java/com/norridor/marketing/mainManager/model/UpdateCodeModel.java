package com.norridor.marketing.mainManager.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the update check. The first element of data describes the newest version.
 */
public class UpdateCodeModel {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Passed in an Intent to UpdateAppActivity, so it is Serializable. apkversionInt is a version
     * code as text and must parse as an int. The APK address is urla + apkPath, joined without a
     * separator. apkversionShow "系统升级" locks the app for maintenance.
     */
    public static class DataBean implements Serializable {

        private String apkversionShow;
        private String apkversionInt;
        private boolean upgradeType;
        private List<String> remark;
        private String urla;
        private String apkPath;

        public String getApkversionShow() {
            return apkversionShow;
        }

        public String getApkversionInt() {
            return apkversionInt;
        }

        public boolean isUpgradeType() {
            return upgradeType;
        }

        public List<String> getRemark() {
            return remark;
        }

        public String getUrla() {
            return urla;
        }

        public String getApkPath() {
            return apkPath;
        }
    }
}

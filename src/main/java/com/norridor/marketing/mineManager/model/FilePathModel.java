package com.norridor.marketing.mineManager.model;

import java.util.List;

/**
 * Where the offline file can be downloaded. Only the first element of data is used.
 */
public class FilePathModel {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * download is an absolute URL; the app adds no base to it.
     */
    public static class DataBean {

        private String download;

        public String getDownload() {
            return download;
        }
    }
}

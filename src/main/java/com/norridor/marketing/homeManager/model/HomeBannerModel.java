package com.norridor.marketing.homeManager.model;

import java.util.List;

/**
 * The pictures of the home carousel.
 */
public class HomeBannerModel {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * imgurl is a path relative to the server prefix, starting with "/", as
     * BaseViewHolder.setBannerImageUrl loads it.
     */
    public static class DataBean {

        private String imgurl;

        public String getImgurl() {
            return imgurl;
        }
    }
}

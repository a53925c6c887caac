package com.norridor.marketing.Utils.MyBanner;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norridor.huibase.BaseViewManager.BaseHuiApp;
import com.norridor.marketing.R;
import com.norridor.marketing.homeManager.model.HomeBannerModel;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * @描述： 首页轮播图适配器
 * Loads each picture from the server (APP_SERVER_SUO_URL + imgurl), as
 * BaseViewHolder.setBannerImageUrl does. The list is shared with the caller, who refills it and
 * calls Banner.setDatas.
 */
public class ImageBannerAdapter extends BannerImageAdapter<HomeBannerModel.DataBean> {

    private final Context mContext;

    public ImageBannerAdapter(Context context, List<HomeBannerModel.DataBean> datas) {
        super(datas);
        this.mContext = context;
    }

    @Override
    public void onBindView(BannerImageHolder holder, HomeBannerModel.DataBean data, int position, int size) {
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_720x400);
        Glide.with(mContext)
                .load(BaseHuiApp.APP_SERVER_SUO_URL + data.getImgurl())
                .apply(requestOptions)
                .into(holder.imageView);
    }
}

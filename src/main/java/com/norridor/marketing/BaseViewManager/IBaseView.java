package com.norridor.marketing.BaseViewManager;

/**
 * @描述： 基础视图接口
 */
public interface IBaseView<T> {

    /**
     * 展示加载框
     */
    void onShowLoading();

    /**
     * 隐藏加载框
     */
    void onHideLoading();

    /**
     * 网络错误
     */
    void onShowNetError();
}

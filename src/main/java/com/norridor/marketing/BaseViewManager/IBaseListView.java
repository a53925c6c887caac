package com.norridor.marketing.BaseViewManager;

/**
 * @描述： Base List 接口
 */
public interface IBaseListView<T> extends IBaseView<T> {
    void onShowNoMore();
}

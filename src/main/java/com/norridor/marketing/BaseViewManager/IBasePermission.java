package com.norridor.marketing.BaseViewManager;

/**
 * @描述： 权限获取
 */
public interface IBasePermission {

    /**
     * 已授权
     */
    void granted();

    /**
     * 未授权
     */
    void denied();
}

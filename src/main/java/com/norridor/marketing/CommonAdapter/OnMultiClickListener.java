/*
 * Forwards a click to onMultiClick only when at least 1000 ms have passed since the last forwarded
 * click. lastClickTime is static, so all instances share one throttle, and dropped clicks don't
 * move it: clicks at 0, 600 and 1100 ms forward, drop, forward.
 */
package com.norridor.marketing.CommonAdapter;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;//两次点击的间隔
    private static long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {//判断间隔点击时间
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }

    public abstract void onMultiClick(View v);
}

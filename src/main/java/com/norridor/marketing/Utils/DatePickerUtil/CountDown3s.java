package com.norridor.marketing.Utils.DatePickerUtil;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The 3-second skip countdown on the splash screen: shows "跳过 3s", "跳过 2s", "跳过 1s" in the
 * given view and calls the listener when the time is up (not when cancelled).
 */
public class CountDown3s extends CountDownTimer {

    private static final long TOTAL_MILLIS = 3000;
    private static final long INTERVAL_MILLIS = 1000;

    private final TextView mTextView;
    private OnCountDownFinishListener onCountDownFinishListener;

    public CountDown3s(Context context, TextView textView) {
        super(TOTAL_MILLIS, INTERVAL_MILLIS);
        this.mTextView = textView;
        showSeconds(TOTAL_MILLIS);
    }

    public void setOnCountDownFinishListener(OnCountDownFinishListener listener) {
        this.onCountDownFinishListener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        showSeconds(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        mTextView.setText("跳过 0s");
        if (onCountDownFinishListener != null) {
            onCountDownFinishListener.setOnFinishListener();
        }
    }

    private void showSeconds(long millis) {
        // 向上取整：2999ms 显示 3s
        mTextView.setText("跳过 " + ((millis + 999) / 1000) + "s");
    }

    public interface OnCountDownFinishListener {
        void setOnFinishListener();
    }
}

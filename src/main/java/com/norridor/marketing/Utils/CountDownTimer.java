package com.norridor.marketing.Utils;

import android.content.Context;
import android.widget.TextView;

/**
 * Countdown on the "获取验证码" button after a code was sent: the view is disabled and shows the
 * seconds left on every tick, then it is enabled again with "重新获取".
 */
public class CountDownTimer extends android.os.CountDownTimer {

    private final TextView mTextView;

    public CountDownTimer(Context context, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // 向上取整，首个tick显示60而不是59
        long seconds = (millisUntilFinished + 999) / 1000;
        mTextView.setEnabled(false);
        mTextView.setClickable(false);
        mTextView.setText(seconds + "s后重新获取");
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取");
        mTextView.setEnabled(true);
        mTextView.setClickable(true);
    }
}

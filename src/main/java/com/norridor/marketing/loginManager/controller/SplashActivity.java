/*
 * Decides where the app goes at launch. check shows a privacy dialog until the user has agreed:
 * agreeing stores the flag and continues to grantedPress, while cancelling finishes this activity.
 * On the first launch, grantedPress calls init at once, which clears the first-launch flag and
 * opens LoginActivity. On later launches it shows a skip label with a countdown, and the countdown
 * end, the skip label or the enter image calls init. init then opens MainActivity for a logged-in
 * user with an id and LoginActivity otherwise.
 */
package com.norridor.marketing.loginManager.controller;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norridor.marketing.BaseViewManager.BaseActivity;
import com.norridor.marketing.CommonAdapter.OnMultiClickListener;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.DatePickerUtil.CountDown3s;
import com.norridor.marketing.homeManager.controller.WebContentActivity;
import com.norridor.marketing.mainManager.controller.MainActivity;
import com.norridor.marketing.mainManager.controller.MarketApp;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    @ViewInject(R.id.tvSplash_pass)
    private TextView tvSplash_pass;
    @ViewInject(R.id.ivSplash_enter)
    private ImageView ivSplash_enter;

    private CountDown3s timer3s;

    /**
     * The countdown finish and the skip tap each test and set this flag, so only the first of them
     * navigates.
     */
    private boolean isPassed = false;

    @Override
    public void initView(String title) {
        super.initView("");

        // check runs first; the listeners below matter only once grantedPress has shown the skip
        // label.
        check();

        tvSplash_pass.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                if (!isPassed) {
                    isPassed = true;
                    init();
                }
            }
        });

        ivSplash_enter.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Sets isPassed without testing it, so a later countdown finish or skip tap does
                // nothing more.
                isPassed = true;
                init();
            }
        });
    }

    public void grantedPress() {
        // A first launch skips the countdown; goGuide then clears the flag, so the next launch
        // takes the countdown branch.
        if (isFirst()) {
            init();
        } else {
            tvSplash_pass.setVisibility(View.VISIBLE);
            // The countdown is created and started from the label's queue, after the label has
            // been made visible.
            tvSplash_pass.post(new Runnable() {
                @Override
                public void run() {
                    timer3s = new CountDown3s(mContext, tvSplash_pass);
                    timer3s.start();

                    timer3s.setOnCountDownFinishListener(new CountDown3s.OnCountDownFinishListener() {
                        @Override
                        public void setOnFinishListener() {
                            if (!isPassed) {
                                isPassed = true;
                                init();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void denied() {
        // Skips the countdown: marks the splash as passed and navigates at once.
        isPassed = true;
        init();
    }

    private static final int GO_HOME = 1000;
    /**
     * Handles only GO_HOME, routing it to checkUserState; onDestroy removes any pending messages.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GO_HOME) {
                checkUserState();
            }
            super.handleMessage(msg);
        }
    };

    //提示用户隐私条款
    private void check() {
        // The agreement flag is saved only by the agree button, so the dialog reappears on every
        // launch until then.
        if (!commonPreferences.getIsAgreement()) {
            showPrivacy();
        } else {
            grantedPress();
        }
    }

    private void showPrivacy() {
        AlertDialog dialog_Privacy = new AlertDialog.Builder(this).create();
        // show comes before the window setup because the dialog installs its own layout when first
        // shown; setting the window content afterwards replaces it.
        dialog_Privacy.show();
        // Not cancelable, so back cannot dismiss it; agree or cancel is the only exit.
        dialog_Privacy.setCancelable(false);
        Window window = dialog_Privacy.getWindow();
        if (window != null) {
            //设置窗口对话框的布局
            window.setContentView(R.layout.dialog_privacy);
            //设置对话框居中显示
            window.setGravity(Gravity.CENTER);
            //动画
            window.setWindowAnimations(R.style.MyDialog);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //设置对话框显示的属性
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Assigning flags replaces the window's existing flags with FLAG_DIM_BEHIND alone, and
            // dimAmount 0.5 darkens the content behind by half.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = 0.5f;
            window.setAttributes(layoutParams);

            TextView tvPrivacy_content = window.findViewById(R.id.tvPrivacy_content);

            //点击文字
            String initialValue = getResources().getString(R.string.privacy_tips);
            String clickStr = getResources().getString(R.string.privacy_tips_key2);
            // Locates the link phrase in the full text. All three spans start at its index and run
            // for its length; for example, a phrase at index 10 with 6 characters covers 10 to 16.
            int clickStrIndex = initialValue.indexOf(clickStr);
            SpannableString spanStr = new SpannableString(initialValue);//创建带有跨度的 Spannable
            spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
                    clickStrIndex, clickStrIndex + clickStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // 14 with dip set to true means 14 density-independent pixels.
            spanStr.setSpan(new AbsoluteSizeSpan(14, true),
                    clickStrIndex, clickStrIndex + clickStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new ClickableSpan() {//处理点击事件
                @Override
                public void onClick(View widget) {
                    // Link taps go through the same click gate as other taps before opening the
                    // privacy page.
                    if (MarketApp.isCanClick()) {
                        Intent intent = new Intent(mContext, WebContentActivity.class);
                        intent.putExtra("Tittle", "隐私政策");
                        startActivity(intent);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Not calling super also skips ClickableSpan's default link color, so the red
                    // ForegroundColorSpan stays visible.
                    ds.setUnderlineText(false);//去掉下划线
                }
            }, clickStrIndex, clickStrIndex + clickStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvPrivacy_content.setHighlightColor(Color.TRANSPARENT);//去掉点击的外层背景
            tvPrivacy_content.setMovementMethod(LinkMovementMethod.getInstance());//需要设置这个才能生效，否则点击不会响应
            tvPrivacy_content.setText(spanStr);

            window.findViewById(R.id.tvPrivacy_agree).setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    dialog_Privacy.dismiss();
                    // The flag is stored before grantedPress, so later launches go straight to
                    // grantedPress.
                    commonPreferences.setIsAgreement(true);
                    grantedPress();
                }
            });

            window.findViewById(R.id.tvPrivacy_cancel).setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    dialog_Privacy.dismiss();
                    finish();
                }
            });
        }
    }

    private void init() {
        if (isFirst()) goGuide();
        else checkUserState();
    }

    private boolean isFirst() {
        return commonPreferences.getFistLoginTag();
    }

    private void checkUserState() {
        boolean isLogin = commonPreferences.getIsLoginTag();
        String userId = commonPreferences.getUserId();
        Intent intent;
        // MainActivity requires both the login flag and a non-empty user id; if either is missing,
        // the app falls back to LoginActivity.
        if (isLogin && !TextUtils.isEmpty(userId)) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private void goGuide() {
        // Clearing the first-launch flag here is what sends later launches through the countdown.
        commonPreferences.setFirstLogin(false);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown if one was created and drops any queued handler messages.
        if (timer3s != null) timer3s.cancel();
        mHandler.removeCallbacksAndMessages(null);
    }
}

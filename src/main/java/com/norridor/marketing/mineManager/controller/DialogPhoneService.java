/*
 * Builds a full-width dialog anchored to the bottom of the screen that offers to call the number
 * in MarketApp.servicePhoneNo, and places that call. The constructor inflates the layout and wires
 * both buttons once, so a caller constructs it with an Activity and can then call showDialogView
 * as often as needed. The phone button dismisses the dialog before makePhoneCallNow starts the
 * call, and the cancel button only dismisses it.
 */
package com.norridor.marketing.mineManager.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norridor.marketing.CommonAdapter.OnMultiClickListener;
import com.norridor.marketing.R;
import com.norridor.marketing.mainManager.controller.MarketApp;

public class DialogPhoneService {

    private final Activity mActivity;
    private final Dialog mDialog;

    public interface PhoneOnClickListener {
        void callNow();
    }

    private PhoneOnClickListener mPhoneOnClickListener;

    public void setPhoneOnClickListener(PhoneOnClickListener mPhoneOnClickListener) {
        this.mPhoneOnClickListener = mPhoneOnClickListener;
    }

    private final String phone = "";

    public DialogPhoneService(Activity activity) {
        this.mActivity = activity;

        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_phone_service, null);

        // 获取自定义Dialog布局中的控件
        TextView tvService_phone = view.findViewById(R.id.tvService_phone);
        TextView tvService_cancel = view.findViewById(R.id.tvService_cancel);

        // The label is fixed when the dialog is built, but makePhoneCallNow reads
        // MarketApp.servicePhoneNo again on each call, so a later change to the number is dialled
        // but not shown.
        tvService_phone.setText("呼叫：" + MarketApp.servicePhoneNo);

        mDialog = new Dialog(mActivity, R.style.MyDialog);
        mDialog.setContentView(view);
        // Touching outside the dialog does nothing, so only the two buttons or the back key close
        // it.
        mDialog.setCanceledOnTouchOutside(false);   //外部点击不取消
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomAnimation);

        Display mDisplay = mDialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // Together with the bottom gravity set above, spanning the whole display width makes the
        // dialog sit as a strip along the bottom edge.
        lp.width = mDisplay.getWidth();                     //宽度与屏幕一致
        mDialog.getWindow().setAttributes(lp);

        tvService_phone.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                mDialog.dismiss();
                makePhoneCallNow();
            }
        });
        tvService_cancel.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    public void showDialogView() {
        mDialog.show();
    }

    public void makePhoneCallNow() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // ACTION_CALL places the call directly instead of opening the dialer, so the app must hold
        // the CALL_PHONE permission when this runs.
        intent.setData(Uri.parse("tel:" + MarketApp.servicePhoneNo));
        mActivity.startActivity(intent);
    }
}

package com.norridor.huibase.Utils.DialogToast;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norridor.marketing.R;

/**
 * A message with "no" and "yes" buttons. Either button first closes the dialog, then calls its
 * listener.
 */
public class SelfTwoButtonDialog extends Dialog {

    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView btnYes;
    private final TextView btnNo;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public SelfTwoButtonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.huibase_dialog_two_button);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        tvTitle = findViewById(R.id.huibase_tv_title);
        tvMessage = findViewById(R.id.huibase_tv_message);
        btnYes = findViewById(R.id.huibase_btn_yes);
        btnNo = findViewById(R.id.huibase_btn_no);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    /** Shows a title above the message (none by default). */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** Sets the message, also while the dialog is shown. */
    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    /** Replaces the message of a dialog already built (same as setMessage). */
    public void setMessageStr(String message) {
        setMessage(message);
    }

    /**
     * @param text     the button text; null keeps the current one
     * @param listener called after the dialog closed
     */
    public void setYesOnclickListener(String text, onYesOnclickListener listener) {
        if (text != null) {
            btnYes.setText(text);
        }
        yesOnclickListener = listener;
    }

    /**
     * @param text     the button text; null keeps the current one
     * @param listener called after the dialog closed
     */
    public void setNoOnclickListener(String text, onNoOnclickListener listener) {
        if (text != null) {
            btnNo.setText(text);
        }
        noOnclickListener = listener;
    }
}

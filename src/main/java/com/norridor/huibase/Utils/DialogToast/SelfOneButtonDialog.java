package com.norridor.huibase.Utils.DialogToast;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norridor.marketing.R;

/**
 * A message with one button. The button calls its listener (or, without one, closes the dialog).
 */
public class SelfOneButtonDialog extends Dialog {

    private final TextView tvMessage;
    private final TextView btnYes;
    private onYesOnclickListener yesOnclickListener;

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public SelfOneButtonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.huibase_dialog_one_button);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        tvMessage = findViewById(R.id.huibase_tv_message);
        btnYes = findViewById(R.id.huibase_btn_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                } else {
                    dismiss();
                }
            }
        });
    }

    /** Sets the message, also while the dialog is shown. */
    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    /**
     * @param text     the button text; null keeps the current one
     * @param listener called on a tap
     */
    public void setYesOnclickListener(String text, onYesOnclickListener listener) {
        if (text != null) {
            btnYes.setText(text);
        }
        yesOnclickListener = listener;
    }
}

package com.norridor.huibase.Utils.DialogToast;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.norridor.marketing.R;

/**
 * The loading dialog: a spinner and a title text.
 */
public class SweetAlertDialog extends Dialog {

    private final TextView tvTitle;

    public SweetAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.huibase_dialog_loading);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        tvTitle = findViewById(R.id.huibase_tv_loading_title);
    }

    /** Sets the text under the spinner, also while the dialog is shown. */
    public void setTitleText(String title) {
        tvTitle.setText(title);
    }
}

/*
 * Shows the update dialog for a newer app version, using the DataBean that MainActivity passes
 * under the "UpdateBean" extra. The dialog gets the remark lines, the force flag, the version
 * label and a download URL built from two bean fields. The activity exists only to host the
 * dialog: it closes when the extra is missing, when the dialog reports a dismissal, or when it
 * resumes with no dialog showing.
 */
package com.norridor.marketing.mainManager.controller;

import com.hailong.appupdate.widget.UpdateDialog;
import com.norridor.marketing.BaseViewManager.BaseActivity;
import com.norridor.marketing.R;
import com.norridor.marketing.mainManager.model.UpdateCodeModel;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_update_app)
public class UpdateAppActivity extends BaseActivity {

    private UpdateDialog updateDialog;

    @Override
    public void initView(String title) {
        super.initView("");
        // A missing extra yields null, and the activity then closes without showing anything.
        UpdateCodeModel.DataBean dataBean = (UpdateCodeModel.DataBean) getIntent().getSerializableExtra("UpdateBean");
        if (dataBean == null) {
            finish();
        } else {
            updateByApkUrl(dataBean);
        }
    }

    private void updateByApkUrl(UpdateCodeModel.DataBean dataBean) {
        updateDialog = UpdateDialog.newInstance(this);
        updateDialog.setUpdateContent(dataBean.getRemark().toArray(new String[dataBean.getRemark().size()]))
                .setUpdateForce(dataBean.isUpgradeType())
                .setNewVernName(dataBean.getApkversionShow())
                .setApkUrl(dataBean.getUrla() + dataBean.getApkPath())
                .show(getFragmentManager(), "update");
        // The listener is attached after show, and a dismissal closes the hosting activity.
        updateDialog.setOnItemClickListener(new UpdateDialog.onItemClickListener() {
            @Override
            public void onClickDismiss() {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the activity closes if the dialog fragment has no dialog or the dialog is not
        // showing.
        if (updateDialog.getDialog() == null || !updateDialog.getDialog().isShowing()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

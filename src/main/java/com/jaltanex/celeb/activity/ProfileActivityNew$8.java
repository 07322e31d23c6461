package com.jaltanex.celeb.activity;

import android.view.View;

import com.jaltanex.celeb.utils.MoEngageUtil;

/**
 * Asks for permissions first when they are not yet marked granted. That request path does not open
 * the chooser itself.
 */
public class ProfileActivityNew$8 implements View.OnClickListener {
    public ProfileActivityNew activity;

    @Override
    public void onClick(View v) {
        MoEngageUtil.trackUiClicked("Profile_Edit_Dialog_Camera");
        if (!activity.permissionsGranted) {
            activity.checkPermissionsAndChoose();
        } else {
            activity.showMediaChooserDialog();
        }
    }
}

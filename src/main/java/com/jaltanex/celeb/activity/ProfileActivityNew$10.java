package com.jaltanex.celeb.activity;

import android.view.View;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Cancel button of the edit dialog: restores the stored picture, or the default avatar when there
 * is none. It then discards the picked bitmap and closes the dialog.
 */
public class ProfileActivityNew$10 implements View.OnClickListener {
    public ProfileActivityNew activity;

    @Override
    public void onClick(View v) {
        MoEngageUtil.trackUiClicked("Profile_Edit_Dialog_CANCEL_btn");
        String imageUrl = SingletonUserInfo.getInstance().getUserData().picture;
        if (imageUrl != null) {
            ImageLoader.getInstance().displayImage(imageUrl, activity.profileImageTransition);
            // The bitmap is recycled only when a stored picture URL exists, so with no picture the
            // picked bitmap is kept.
            if (activity.selectedBitmap != null) {
                activity.selectedBitmap.recycle();
                activity.selectedBitmap = null;
            }
        } else {
            activity.profileImageTransition.setImageResource(R.drawable.default_user);
        }
        activity.dialog.dismiss();
    }
}

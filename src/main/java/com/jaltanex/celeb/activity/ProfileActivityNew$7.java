package com.jaltanex.celeb.activity;

import android.view.View;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Cancel of the edit dialog. Same behaviour as the other cancel listener, only with a different
 * tracking event name.
 */
public class ProfileActivityNew$7 implements View.OnClickListener {
    public ProfileActivityNew activity;

    @Override
    public void onClick(View v) {
        MoEngageUtil.trackUiClicked("Profile_Edit_Dialog_CANCEL");
        String imageUrl = SingletonUserInfo.getInstance().getUserData().picture;
        if (imageUrl != null) {
            ImageLoader.getInstance().displayImage(imageUrl, activity.profileImageTransition);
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

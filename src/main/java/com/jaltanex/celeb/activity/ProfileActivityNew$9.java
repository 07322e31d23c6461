package com.jaltanex.celeb.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.Utils;

/**
 * Submit button of the edit dialog. It validates the fields, ignores double clicks, builds
 * profileFields and uploads, but only when online and logged in.
 */
public class ProfileActivityNew$9 implements View.OnClickListener {
    public View dialogView;
    public RadioGroup genderGroup;
    public ProfileActivityNew profileActivity;

    @Override
    public void onClick(View v) {
        // validateFields runs first, so invalid input shows its error even on a double click.
        if (this.profileActivity.validateFields() && !Utils.isDoubleClick()) {
            MoEngageUtil.trackUiClicked("Profile_Edit_Dialog_SUBMIT");
            this.profileActivity.profileFields.clear();
            this.profileActivity.profileFields.put("first_name", this.profileActivity.firstNameField.getText().toString());
            this.profileActivity.profileFields.put("last_name", this.profileActivity.lastNameField.getText().toString());
            this.profileActivity.profileFields.put("platform", "andorid");
            this.profileActivity.profileFields.put("mobile", this.profileActivity.mobileField.getText().toString());
            // If no gender radio is checked, the id is -1, findViewById returns null, and the next
            // line throws.
            this.profileActivity.selectedGenderButton = (RadioButton) this.dialogView.findViewById(this.genderGroup.getCheckedRadioButtonId());
            this.profileActivity.profileFields.put("gender", "" + this.profileActivity.selectedGenderButton.getText().toString().toLowerCase());
            if (Utils.isNetworkAvailable(this.profileActivity.context)) {
                // When online but without a token, nothing is sent and no message is shown.
                if (this.profileActivity.authToken.length() > 0) {
                    this.profileActivity.progressDialog.show();
                    MoEngageUtil.buildApiPayload("callUpDateProfile", "CALLED", "Profile_Edit_Dialog_SUBMIT_Clicked");
                    this.profileActivity.submitProfile(this.profileActivity.profileFields);
                }
            } else {
                MoEngageUtil.buildApiPayload("callUpDateProfile", "NOT CALLED", "No Internet");
                Utils.showAlert(this.profileActivity, this.profileActivity.getString(R.string.str_info), this.profileActivity.getString(R.string.str_network_not_available), true);
            }
        }
    }
}

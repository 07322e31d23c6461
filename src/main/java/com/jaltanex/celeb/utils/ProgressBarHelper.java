package com.jaltanex.celeb.utils;

import android.app.Activity;

import com.jaltanex.celeb.widget.progressbar.CustomProgressBar;

public class ProgressBarHelper {
    public static ProgressBarHelper instance;
    public Activity activity;
    public CustomProgressBar progressDialog;

    public ProgressBarHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Lazy singleton: the first caller's Activity is kept for good and later arguments are
     * ignored, so show can run against a finished Activity.
     */
    public static ProgressBarHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new ProgressBarHelper(activity);
        }
        return instance;
    }

    public void show() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressBar(activity, "");
            progressDialog.setCancelable(true);
        }
        // A dialog shown on a finishing Activity would throw a window error, so the call is
        // skipped instead.
        if (!activity.isFinishing()) {
            if(!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void dismiss() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}

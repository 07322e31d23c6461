/*
 * Holds one progress dialog per Activity through a static instance, creating the dialog on first
 * show and showing or dismissing it without duplicates.
 */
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
     * Lazy singleton: the instance is rebuilt whenever a different Activity is passed, so
     * show always runs against the caller's Activity.
     */
    public static ProgressBarHelper getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new ProgressBarHelper(activity);
        }
        return instance;
    }

    /**
     * Creates the dialog lazily and cancelable, and skips showing it when the Activity is
     * finishing or the dialog is already visible.
     */
    public void show() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressBar(activity, "");
            progressDialog.setCancelable(true);
        }
        if (!activity.isFinishing()) {
            if(!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Safe to call before any show or twice in a row, because it only dismisses a dialog that
     * exists and is showing.
     */
    public void dismiss() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}

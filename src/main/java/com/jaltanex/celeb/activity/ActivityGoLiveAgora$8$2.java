package com.jaltanex.celeb.activity;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.utils.Utils;

public class ActivityGoLiveAgora$8$2 implements Runnable {
    public final ActivityGoLiveAgora$8 handler;

    public ActivityGoLiveAgora$8$2(ActivityGoLiveAgora$8 onError) {
        this.handler = onError;
    }

    @Override
    public void run() {
        // Error codes are not checked; any engine error shows the same generic alert.
        Utils.showAlertDialog(ActivityGoLiveAgora.getContext(handler.activity), "Alert", ActivityGoLiveAgora.getContext(handler.activity).getResources().getString(R.string.txt_something_wrong), false);
    }
}

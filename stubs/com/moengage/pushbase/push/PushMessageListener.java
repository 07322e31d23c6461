// Stand-in for MoEngage's PushMessageListener: by default a notification click opens the app's launcher activity with the payload as extras.
package com.moengage.pushbase.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PushMessageListener {
    public void onHandleRedirection(Activity activity, Bundle payload) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch == null) {
            return;
        }
        if (payload != null) {
            launch.putExtras(payload);
        }
        activity.startActivity(launch);
    }
}

/*
 * Receives Firebase Cloud Messaging messages. MoEngage payloads and new tokens are handed to
 * MoEngage, and other payloads have their deep-link fields stored in static Appconstants state.
 * Payloads whose vendor contains "razr" are also shown as a notification. The target screen is
 * picked from the stored deep link and login state, and the notification is posted either at once
 * or, when an image URL is given, after Picasso loads the bitmap on the main thread. The builders
 * read appContext and contentIntent, so onMessageReceived and showRemoteNotification must set them
 * first.
 */
package com.jaltanex.celeb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jaltanex.celeb.activity.AskActivity;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.activity.SplashActivity;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.ParameterFirebase;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.profilegamification.LoginActivityV2;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.moengage.push.PushManager;
import com.moengage.pushbase.push.MoEngageNotificationUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set on every incoming message, and it must be set before the builders run, since they use it
     * for resources and the NotificationManager.
     */
    public Context appContext;
    /**
     * Written by showRemoteNotification and read later by whichever builder runs, possibly after
     * an asynchronous image load.
     */
    public PendingIntent contentIntent;

    /**
     * Holds image targets strongly until Picasso calls back, since Picasso keeps only weak references.
     * Touched on the main thread only.
     */
    private static final Set<Target> pendingTargets = new HashSet<>();

    /**
     * Handles data messages: MoEngage payloads go to MoEngage, all others are checked for a deep link.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        appContext = getApplicationContext();
        // getMessageType() is null for normal messages, so typed messages such as deleted-message
        // notices are not handled here.
        if (remoteMessage.getMessageType() == null) {
            Log.d("uj","Notification Response "+remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();
            if (MoEngageNotificationUtils.isFromMoEngagePlatform(data)) {
                // Handle the payload sent from MoEngage
                PushManager.getInstance().getPushHandler().handlePushPayload(getApplicationContext(), data);
            } else {
                // Payload from other senders
                handleDeepLink(data);
            }
        }
    }

    /**
     * Stores the new FCM registration token and passes it on to MoEngage.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        ParameterFirebase.saveFirebaseInstanceId(getApplicationContext(), s);
        Log.d("uj", "FCM____________" + s);
        PushManager.getInstance().refreshToken(getApplicationContext(), s);
    }

    public final void handleDeepLink(Map<String, String> data) {
        // Any exception here ends handling with no notification shown.
        try {
            // Wrapping the map lets optString return an empty string for missing keys. For
            // example, with no "live" key the comparison fails and isLive is left as it was.
            JSONObject obj = new JSONObject(data);
            if (obj.has("deeplink") && !obj.isNull("deeplink")) {
                if (obj.optString("live").equalsIgnoreCase("live")) {
                    // Only ever set to true here; a later message without live=live does not clear
                    // it.
                    Appconstants.isLive = true;
                }

                if (obj.has("content_id") && !obj.isNull("content_id")) {
                    // When the key is missing, the contentId from an earlier message stays in
                    // place.
                    Appconstants.contentId = obj.optString("content_id");
                }

                Appconstants.deepLink = obj.optString("deeplink");

            } else {
                // Without a deeplink both fields get "NA", which showRemoteNotification sends to
                // SplashActivity for a signed-in user.
                Appconstants.deepLink = "NA";
                Appconstants.contentId = "NA";
            }

            // Only payloads whose vendor value contains "razr" get a notification from this
            // service; all others just update the stored deep-link state.
            if(data.get("vendor") != null && data.get("vendor").contains("razr")){
                showRemoteNotification(data);
            }
        } catch (Exception e) {
        }
    }

    public final void showRemoteNotification(final Map<String, String> data) {

        Intent intent = null;

        // For a signed-in user, "ask" opens AskActivity, "live" opens HomeScreen, and anything
        // else, including "NA", opens SplashActivity. The deep link and content id go along as
        // extras.
        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            if (Appconstants.deepLink.equalsIgnoreCase("ask")) {
                intent = new Intent(this, AskActivity.class);
            } else if (Appconstants.deepLink.equalsIgnoreCase("live")) {
                intent = new Intent(this, HomeScreen.class);
            } else {
                intent = new Intent(this, SplashActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("deeplink", Appconstants.deepLink);
            intent.putExtra("field_Id", Appconstants.contentId);

            if (Appconstants.deepLink.equalsIgnoreCase("live")) {
                // For "live", a fresh HomeScreen intent is wrapped, so the flags and extras set
                // above are not carried. Request code 0 with FLAG_UPDATE_CURRENT gives a matching
                // earlier PendingIntent the new extras, and FLAG_ONE_SHOT lets it be sent once.
                contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, HomeScreen.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else {
            // Signed-out users are sent to login with no deep-link extras.
            intent = new Intent(this, LoginActivityV2.class);
            contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        // A one-element array lets the anonymous Target hand the notification slot to the builder
        // while the variable itself stays final.
        final Notification[] notification = new Notification[1];
        // With an image URL the notification is posted only after Picasso delivers the bitmap;
        // without one it is shown at once.
        if(data.containsKey("gcm_image_url")) {
            try {
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        pendingTargets.remove(this);
                        dispatchBigPictureNotification(MyFirebaseMessagingService.this, bitmap, notification, data);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        // On a failed load the target is released and nothing is shown for this
                        // message.
                        pendingTargets.remove(this);
                    }
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                // Picasso's into() must be called on the main thread, and pendingTargets is only
                // touched there, so both steps are posted to the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingTargets.add(target);
                        Picasso.get().load(data.get("gcm_image_url")).into(target);
                    }
                });
            }catch (Exception e){
                Log.d("Notification",e.getLocalizedMessage());
            }
        } else {
            showSimpleNotification(notification, data);
        }
    }

    /**
     * A static bridge the anonymous Target uses to reach the builder; it passes every argument
     * through unchanged.
     */
    public static void dispatchBigPictureNotification(MyFirebaseMessagingService messagingService, Bitmap bitmap, Notification[] notification, Map<String, String> data) {
        messagingService.showBigPictureNotification(bitmap, notification, data);
    }

    public final void showBigPictureNotification(Bitmap bitmapImg, Notification[] notification, Map<String, String> data) {
        String channelId = "my_channel_01";
        String name="channel_name";
        // Title and text come from gcm_title and gcm_alert for MoEngage payloads and from title
        // and body otherwise; a missing key leaves that text null.
        notification[0] = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_large_notification))
                // Set Notification Icon
                .setSmallIcon(R.drawable.ic_status_icon)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmapImg))
                .setColor(getResources().getColor(R.color.tertiary_text))
                // Dismiss Notification
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentTitle(MoEngageNotificationUtils.isFromMoEngagePlatform(data) ? data.get("gcm_title") : data.get("title"))
                .setContentText(MoEngageNotificationUtils.isFromMoEngagePlatform(data) ? data.get("gcm_alert") : data.get("body"))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[]{1000L, 1000L})
                // Set PendingIntent into Notification
                .setContentIntent(contentIntent).build();
        notification[0].flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. The channel uses the same id passed to
        // the builder and is created again on each message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId,name,importance);
            manager.createNotificationChannel(mChannel);
        }
        // Fixed id 1, so each new notification replaces the previous one if it is still showing.
        manager.notify(1, notification[0]);
    }
        /**
         * Same as showBigPictureNotification but without the BigPictureStyle image; used when the
         * payload has no gcm_image_url.
         */
        public final void showSimpleNotification(Notification[] notification, Map<String, String> data) {
        String channelId = "my_channel_01";
        String name="channel_name";
        notification[0] = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_large_notification))
                // Set Notification Icon
                .setSmallIcon(R.drawable.ic_status_icon)
                .setColor(getResources().getColor(R.color.tertiary_text))
                // Dismiss Notification
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentTitle(MoEngageNotificationUtils.isFromMoEngagePlatform(data) ? data.get("gcm_title") : data.get("title"))
                .setContentText(MoEngageNotificationUtils.isFromMoEngagePlatform(data) ? data.get("gcm_alert") : data.get("body"))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[]{1000L, 1000L})
                // Set PendingIntent into Notification
                .setContentIntent(contentIntent).build();
        notification[0].flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId,name,importance);
            manager.createNotificationChannel(mChannel);
        }
        // Also id 1, so simple and picture notifications replace one another.
        manager.notify(1, notification[0]);
    }
}

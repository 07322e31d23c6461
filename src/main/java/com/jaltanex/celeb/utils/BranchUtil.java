/*
 * Builds Branch short links, hands them to other apps or the clipboard, and reads incoming link
 * data when a session starts. Each link method fills LinkProperties control parameters and a
 * BranchUniversalObject, then calls generateShortUrl. The url arrives later in a lambda, which
 * either reports it through a callback or switches on a platform string to start a share intent.
 * initSession reads the same keys back through readParam and readString, then writes them into
 * Appconstants static fields or shared preferences. The key names written by the link builders and
 * read by initSession must therefore match.
 */
package com.jaltanex.celeb.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.interfaces.OnDeepLinkedGenerated;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import org.json.JSONObject;

/**
 * Holds no state beyond the shared instance; every call builds its own LinkProperties and
 * BranchUniversalObject, so nothing carries over between calls.
 */
public class BranchUtil {

    /**
     * Result hook for fetchLink: onSuccess receives the generated short url, while error is called
     * with no detail when Branch reports a failure.
     */
    public interface Callback {
        void onSuccess(String link);

        void error();
    }

    /**
     * Returns the instance created in the static field initializer, which runs when the class is
     * initialized, before any call here can complete, so the result is never null.
     */
    public static BranchUtil getInstance() {
        return instance;
    }

    /**
     * Public and final, so callers may read it directly instead of going through getInstance; both
     * give the same object.
     */
    public static final BranchUtil instance = new BranchUtil();

    /**
     * Generates a short deep link and passes it to the callback.
     *
     * @param activity        context of the application
     * @param deeplink        deeplink type stored in the link properties
     * @param content_id      content id stored in the link properties
     * @param imgShareTitle   title of the shared content
     * @param videoProfileurl description of the shared content
     * @param callback        notified with the generated link or on failure
     */
    public void fetchLink(Activity activity, String deeplink, String content_id, String imgShareTitle, String videoProfileurl, final Callback callback) {

        // initSession reads both keys back: deeplink chooses its branch, and content_id becomes
        // either the stored referrer id or the deep link content id.
        LinkProperties lp = new LinkProperties()
                .addControlParameter("deeplink", deeplink)
                .addControlParameter("content_id", content_id);

        // Only title and description are set; no image url is attached here, and the
        // videoProfileurl argument ends up as the description.
        BranchUniversalObject buo = new BranchUniversalObject();
        buo.setTitle(imgShareTitle);
        buo.setContentDescription(videoProfileurl);

        // generateShortUrl is asynchronous, so fetchLink returns before either callback method
        // runs; the request uses the application context, while the activity is kept for the
        // failure toast.
        buo.generateShortUrl(activity.getApplicationContext(), lp, (url, error) -> {
            if (error == null) {
                callback.onSuccess(url);
            } else {
                // On failure the callback is told first, and a generic toast is shown as well, so
                // the user sees a message even when the callback shows nothing.
                callback.error();
                Toast.makeText(activity, activity.getResources().getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Initializes the Branch session and stores the parameters of a clicked deep link.
     *
     * @param activity activity from which the session is initialized
     */

    public void initSession(Activity activity) {
        // withData passes the uri of the intent that launched this activity, so the link read is
        // the one that opened this activity; results arrive later in onInitFinished.
        Branch.sessionBuilder(activity).withCallback(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject linkProperties, BranchError error) {
                if (error == null) {
                    // Logs the whole parameter object, including every control parameter the link
                    // carried.
                    Log.d("BranchUtil", linkProperties.toString());
                    try {
                        // A session opened from a Branch link carries +clicked_branch_link set to
                        // true; when the flag is absent or false, nothing is stored.
                        if (linkProperties.has("+clicked_branch_link") &&
                                linkProperties.getBoolean("+clicked_branch_link")) {
                            Log.d("BranchUtil", "Branch link clicked!");

                            // readParam yields an empty string for a missing key, so deepLinkType
                            // is never null here; a link without deeplink falls through to the
                            // last branch and stores an empty type.
                            String deepLinkType = readParam(BranchUtil.this, linkProperties, "deeplink");
                            String content_id = readParam(BranchUtil.this, linkProperties, "content_id");

                            // Referral ids go to shared preferences under referrer_id, so they
                            // survive a restart; the other types only set static fields that live
                            // as long as the process.
                            if (deepLinkType.equals("referral")) {

                                SharedPreferences pref = PPSharedPreference.getInstance().getPreferences();
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("referrer_id", content_id);
                                // apply updates the in-memory preferences at once and writes to
                                // disk in the background, so an immediate read through the same
                                // preferences already sees referrer_id.
                                editor.apply();

                            } else if (deepLinkType.equals("greetings")) {
                                // Greetings links carry the video fields that shareAppLink puts
                                // into its links, not content_id; each field that is missing
                                // becomes an empty string.
                                Appconstants.deepLinkType = deepLinkType;
                                Appconstants.greetingVideoName = readParam(BranchUtil.this, linkProperties, "video_name");
                                Appconstants.greetingVideoUrl = readParam(BranchUtil.this, linkProperties, "video_url");
                                Appconstants.greetingThumbnailUrl = readParam(BranchUtil.this, linkProperties, "thumbnail_url");
                            } else {
                                // Any other type, including an empty one, stores the type and
                                // content id in Appconstants for other code to read.
                                Appconstants.deepLinkType = deepLinkType;
                                Appconstants.deepLinkContentId = content_id;
                            }
                        }
                    } catch (Exception e) {
                        // Reached when getBoolean cannot read the flag as a boolean; the exception
                        // is only printed, and nothing from this link is stored.
                        e.printStackTrace();
                    }
                } else {
                    // A session error is only logged; no field or preference is changed.
                    Log.d("BranchUtil", error.getMessage());
                }
            }
        }).withData(activity.getIntent().getData()).init();

    }


    /**
     * Delegates to readString on the given instance; the listener passes BranchUtil.this, and a
     * null branchUtil would throw NullPointerException here.
     */
    public static String readParam(BranchUtil branchUtil, JSONObject jsonObject, String param) {
        return branchUtil.readString(jsonObject, param);
    }


    /**
     * Reads a string parameter, returning an empty string when it cannot be read.
     */
    public final String readString(JSONObject params, String key) {
        // Starts as an empty string, so a missing key or any exception from getString yields an
        // empty string instead of throwing; for example, reading video_name from a referral link
        // returns an empty string.
        String valueString = "";
        try {
            valueString = params.getString(key);
        } catch (Exception e) {
            Log.d("BranchUtil", e.getMessage());
        }
        return valueString;
    }


    /**
     * This Method is to share the Referral link on the selected platform
     *
     * @param context context of the application, must be an Activity
     */


    public void shareReferralLink(Context context, String deeplinkType, String contentId, String description, String imgUrl, String platform) {

        // The share intents are started from this context without FLAG_ACTIVITY_NEW_TASK, which
        // Android requires for a non-activity context, so any other context is rejected before a
        // link is generated.
        if (!(context instanceof Activity)) {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
            Log.d("BranchUtil", "shareBranchLink: context passed is not an instance of Activity");
            return;
        }

        // Same keys as fetchLink; when deeplinkType is "referral", initSession later stores
        // contentId under referrer_id.
        LinkProperties lp = new LinkProperties()
                .addControlParameter("deeplink", deeplinkType)
                .addControlParameter("content_id", contentId);

        BranchUniversalObject buo = new BranchUniversalObject();
        // The resource title serves as the link title, the share subject and the first line of the
        // shared text.
        String sharTitle = context.getResources().getString(R.string.str_referal_title);

        buo.setTitle(sharTitle);
        buo.setContentDescription(description);
        buo.setContentImageUrl(imgUrl);


        buo.generateShortUrl(context.getApplicationContext(), lp, (url, error) -> {
            if (error == null) {

                // The shared text is the title, a newline, then the url; for example, title T and
                // url U give "T\nU". copy_link and system_share use the bare url instead.
                String desc = sharTitle + "\n" + url;

                // platform must not be null, because a switch on a null String throws
                // NullPointerException; a value that matches no case generates the link and then
                // does nothing.
                switch (platform) {

                    case "whatsapp":
                        try {
                            // setPackage limits the intent to one app package, so when that app is
                            // missing startActivity throws ActivityNotFoundException; the second
                            // catch shows the same install toast for any other failure.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction("android.intent.action.SEND");
                            sendIntent.putExtra("android.intent.extra.SUBJECT", sharTitle);
                            sendIntent.putExtra("android.intent.extra.TEXT", desc);
                            sendIntent.setType("text/plain");
                            sendIntent.setPackage("com.whatsapp");
                            context.startActivity(sendIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (Exception e) {
                            Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;


                    case "twitter":
                        // When the helper returns null, this case launches nothing and shows no
                        // message.
                        Intent sendIntent = Utils.getShareIntentForPackage(context.getApplicationContext(), "com.twitter.android", sharTitle, desc);
                        if (sendIntent != null) {
                            try {
                                context.startActivity(sendIntent);
                            } catch (Exception e) {
                                Log.d("BranchUtil", "shareBranchLink: " + e.getLocalizedMessage());
                                Toast.makeText(context.getApplicationContext(), "Please install Twitter app", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;

                    case "facebook":
                        // sendIntent is the variable declared in the twitter case: a switch body
                        // is one scope, so later cases reuse the name and must assign it before
                        // use.
                        sendIntent = Utils.getShareIntentForPackage(context.getApplicationContext(), "com.facebook.katana", sharTitle, desc);
                        if (sendIntent != null) {
                            try {
                                context.startActivity(sendIntent);
                            } catch (Exception e) {
                                Log.d("BranchUtil", "shareBranchLink: " + e.getLocalizedMessage());
                                Toast.makeText(context.getApplicationContext(), "Please install facebook app", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;

                    case "instagram":
                        sendIntent = Utils.getShareIntentForPackage(context.getApplicationContext(), "com.instagram.android", sharTitle, desc);
                        if (sendIntent != null) {
                            try {
                                context.startActivity(sendIntent);
                            } catch (Exception e) {
                                Log.d("BranchUtil", "shareBranchLink: " + e.getLocalizedMessage());
                                Toast.makeText(context.getApplicationContext(), "Please install Instagram app", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;


                    case "email":
                        // ACTION_SENDTO with mailto: data matches only apps that handle mail
                        // addresses; the chooser lets the user pick one of them.
                        sendIntent = new Intent(Intent.ACTION_SENDTO);
                        sendIntent.setData(Uri.parse("mailto:"));
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, sharTitle);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, desc);
                        try {
                            context.startActivity(Intent.createChooser(sendIntent, "Choose Email app"));
                        } catch (Exception e) {
                            Log.d("BranchUtil", "shareBranchLink: " + e.getLocalizedMessage());
                            Toast.makeText(context.getApplicationContext(), "No Email apps found", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case "sms":
                        try {
                            // This sms case sends a generic ACTION_SEND with no package, so any
                            // app that accepts plain text may handle it, not only messaging apps.
                            sendIntent = new Intent();
                            sendIntent.setAction("android.intent.action.SEND");
                            sendIntent.putExtra("android.intent.extra.SUBJECT", sharTitle);
                            sendIntent.putExtra("android.intent.extra.TEXT", desc);
                            sendIntent.setType("text/plain");
                            context.startActivity(sendIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "copy_link":
                        // getSystemService may return null, hence the check that follows; that
                        // return leaves only the lambda, because shareReferralLink itself has
                        // already returned.
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Only the url is copied, without the title.
                        ClipData clip = ClipData.newPlainText("label", url);
                        if (clipboard == null) {
                            Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, context.getString(R.string.str_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                        break;

                    case "system_share":
                        try {
                            sendIntent = new Intent();
                            sendIntent.setAction("android.intent.action.SEND");
                            sendIntent.putExtra("android.intent.extra.SUBJECT", sharTitle);
                            // system_share puts only the url in the text; the title goes into the
                            // subject alone.
                            sendIntent.putExtra("android.intent.extra.TEXT", url);
                            sendIntent.setType("text/plain");
                            context.startActivity(sendIntent);

                        } catch (Exception e) {
                            Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }

            } else {
                // A generation failure only shows a toast; this method has no callback to report
                // to.
                Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * This Method is used to initialize the Branch Api.
     *
     * @param context application context for branch initialization
     */

    public void initBranch(Context context) {
        // Creates or returns the Branch singleton; setUserIdentity later reaches it through
        // Branch.getInstance.
        Branch.getAutoInstance(context);
    }

    public void logLoginEvent(Context mContext, String id, String userType) {
        // The user id becomes the content item's title, and userType is sent as custom metadata
        // under logged_in_using.
        BranchUniversalObject buo = new BranchUniversalObject()
                .setTitle(id)
                .setContentMetadata(new ContentMetadata()
                        .addCustomMetadata("logged_in_using", userType));

        // Logged as the standard LOGIN event with this one content item attached.
        new BranchEvent(BRANCH_STANDARD_EVENT.LOGIN)
                .setDescription("Logging in")
                .addContentItems(buo)
                .logEvent(mContext);
    }

    public void setUserIdentity(String identityID) {
        // Uses the Branch singleton that initBranch sets up, so initBranch has to run before this.
        Branch.getInstance().setIdentity(identityID);
    }


    /**
     * This Method generates the deep link and shares it on the selected platform
     *
     * @param activity        context of the application
     * @param deeplinkType    deeplink type stored in the link properties
     * @param contentId       content id stored in the link properties
     * @param imgShareTitle   title of the shared content
     * @param description     description of the shared content
     * @param videoProfileurl image url of the shared content
     * @param callback        Interface Callback method used identity deep linked failure or success cases
     * @param platform        platform where it should be shared
     */


    public void generateDeepLink(final Activity activity, String deeplinkType, String contentId, String imgShareTitle, String description,
                                 String videoProfileurl, OnDeepLinkedGenerated callback, String platform) {

        // Same keys as the other link builders, so initSession handles these links the same way.
        LinkProperties lp = new LinkProperties()
                .addControlParameter("deeplink", deeplinkType)
                .addControlParameter("content_id", contentId);

        BranchUniversalObject buo = new BranchUniversalObject();
        buo.setTitle(imgShareTitle);
        buo.setContentDescription(description);
        // videoProfileurl is used as the image url here, whereas fetchLink puts its
        // videoProfileurl into the description.
        buo.setContentImageUrl(videoProfileurl);

        buo.generateShortUrl(activity.getApplicationContext(), lp, (url, error) -> {
            // The given title is used as the subject for every link type.
            String shareSubject = imgShareTitle;

            if (error == null) {
                // Success is reported as soon as the url exists, before the platform action; a
                // later launch failure only shows a toast and is not reported through the
                // callback.
                callback.onLinkGenerated(true);
                // Set before each install or email toast; it is only used inside this lambda.
                String toastMsg = "";

                String titleText;
                // deeplinkType must not be null or this throws. For any type other than
                // "referral", the text is the title followed by the link.
                if (deeplinkType.equals("referral")) {
                    // For referral links the description takes the title's place; for example,
                    // description D and url U give "D\nU".
                    titleText = description + "\n" + url;
                } else {
                    titleText = imgShareTitle + "\n" + url;
                }


                // This switch has no instagram case, so "instagram" or any other unmatched value
                // shares nothing, even though the callback has already been told true.
                switch (platform) {
                    case "whatsapp":
                        try {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction("android.intent.action.SEND");
                            sendIntent.putExtra("android.intent.extra.SUBJECT", shareSubject);
                            sendIntent.putExtra("android.intent.extra.TEXT", titleText);
                            sendIntent.setType("text/plain");
                            sendIntent.setPackage("com.whatsapp");
                            activity.startActivity(sendIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (Exception e) {
                            Toast.makeText(activity, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;


                    case "twitter":
                        // Unlike shareReferralLink, a null result from the helper here also shows
                        // the install toast.
                        Intent sendIntent = Utils.getShareIntentForPackage(activity.getApplicationContext(), "com.twitter.android", shareSubject, titleText);
                        if (sendIntent != null) {
                            try {
                                activity.startActivity(sendIntent);
                            } catch (Exception e) {
                                Log.d("BranchUtil", "shareBranchLink: " + e.getLocalizedMessage());
                                toastMsg = "Please install Twitter application";
                                Toast.makeText(activity.getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            toastMsg = "Please install Twitter application";
                            Toast.makeText(activity.getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "facebook":
                        sendIntent = Utils.getShareIntentForPackage(activity.getApplicationContext(), "com.facebook.katana", shareSubject, titleText);
                        if (sendIntent != null) {
                            try {
                                activity.startActivity(sendIntent);
                            } catch (Exception e) {
                                Log.d("BranchUtil", "shareBranchLink: " + e.getLocalizedMessage());
                                toastMsg = "Please install facebook app";
                                Toast.makeText(activity.getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            toastMsg = "Please install facebook app";
                            Toast.makeText(activity.getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                        }
                        break;


                    case "email":
                        // sendIntent reuses the variable declared in the twitter case; the email
                        // intent restricts matches to apps that handle mailto: addresses.
                        sendIntent = new Intent(Intent.ACTION_SENDTO);
                        sendIntent.setData(Uri.parse("mailto:"));
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, titleText);
                        try {
                            activity.startActivity(Intent.createChooser(sendIntent, "Choose Email app"));
                        } catch (Exception e) {
                            Log.d("BranchUtil", "shareBranchLink: " + e.getLocalizedMessage());
                            toastMsg = "No Email apps found";
                            Toast.makeText(activity.getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
                        }
                        break;

                    case "sms":
                        try {
                            // ACTION_VIEW with an sms: uri goes to messaging apps, and sms_body
                            // carries the prefilled text; no subject is sent.
                            sendIntent = new Intent(Intent.ACTION_VIEW);
                            sendIntent.setData(Uri.parse("sms:"));
                            sendIntent.putExtra("sms_body", titleText);
                            activity.startActivity(sendIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "copy_link":
                        // getSystemService may return null, which the check below handles.
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // copy_link always copies the bare url, without the title or description.
                        ClipData clip = ClipData.newPlainText("label", url);
                        if (clipboard == null) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                            // Leaves only the lambda; the success callback has already been sent.
                            return;
                        }
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(activity, activity.getString(R.string.str_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                        break;

                    // Unlike the other two share methods, system_share here sends the full text
                    // rather than the bare url.
                    case "system_share":
                        try {
                            sendIntent = new Intent();
                            sendIntent.setAction("android.intent.action.SEND");
                            sendIntent.putExtra("android.intent.extra.SUBJECT", shareSubject);
                            sendIntent.putExtra("android.intent.extra.TEXT", titleText);
                            sendIntent.setType("text/plain");
                            activity.startActivity(sendIntent);

                        } catch (Exception e) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;

                }

            } else {
                // Failure is reported to the callback first, then a generic toast is shown.
                callback.onLinkGenerated(false);
                Toast.makeText(activity, activity.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shares a greetings video link on the selected platform.
     *
     * @param context   context of the application, must be an Activity
     * @param deeplink  deeplink type stored in the link properties
     * @param videoUrl  url of the video
     * @param thumbUrl  url of the video thumbnail
     * @param videoName name of the video
     * @param platform  platform where it should be shared
     */
    public void shareAppLink(Context context, String deeplink, String videoUrl, String thumbUrl, String videoName, String platform) {
        // Rejected for the same reason as in shareReferralLink: the intents below are started from
        // this context without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
            Log.d("BranchUtil", "shareBranchLink: context passed is not an instance of Activity");
            return;
        }
        // Carries the video fields instead of content_id; initSession reads video_name, video_url
        // and thumbnail_url when deeplink is "greetings".
        LinkProperties linkProperties = new LinkProperties()
                .addControlParameter("deeplink", deeplink)
                .addControlParameter("video_url", videoUrl)
                .addControlParameter("thumbnail_url", thumbUrl)
                .addControlParameter("video_name", videoName);

        BranchUniversalObject buo = new BranchUniversalObject();
        // The title comes from a fixed resource, not from the caller; it is used as the link
        // title, share subject and first line of text.
        String title = context.getString(R.string.str_official_app);

        buo.setTitle(title);
        buo.setContentDescription(context.getString(R.string.str_greetings_recieved));
        // A null or empty thumbUrl becomes an empty string, so null is never passed as the image
        // url.
        buo.setContentImageUrl(thumbUrl == null || thumbUrl.isEmpty() ? "" : thumbUrl);

        buo.generateShortUrl(context.getApplicationContext(), linkProperties, ((url, error) -> {
            if (error == null) {
                // For example, title T and url U give "T\nU"; copy_link and system_share use the
                // bare url instead.
                String desc = title + "\n" + url;

                // No instagram case here; platform must not be null, and an unmatched value
                // generates the link and shares nothing.
                switch (platform) {

                    case "whatsapp":
                        try {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction("android.intent.action.SEND");
                            sendIntent.putExtra("android.intent.extra.SUBJECT", title);
                            sendIntent.putExtra("android.intent.extra.TEXT", desc);
                            sendIntent.setType("text/plain");
                            sendIntent.setPackage("com.whatsapp");
                            context.startActivity(sendIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (Exception e) {
                            Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;


                    case "twitter":
                        // A null result from the helper launches nothing and shows no message.
                        Intent sendIntent = Utils.getShareIntentForPackage(context.getApplicationContext(), "com.twitter.android", title, desc);
                        if (sendIntent != null) {
                            try {
                                context.startActivity(sendIntent);
                            } catch (Exception e) {
                                Log.d("BranchUtil", "shareBranchLink: " + e.getLocalizedMessage());
                                Toast.makeText(context.getApplicationContext(), "Please install Twitter app", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;

                    case "facebook":
                        // sendIntent is the variable declared in the twitter case above, assigned
                        // again before use.
                        sendIntent = Utils.getShareIntentForPackage(context.getApplicationContext(), "com.facebook.katana", title, desc);
                        if (sendIntent != null) {
                            try {
                                context.startActivity(sendIntent);
                            } catch (Exception e) {
                                Log.d("BranchUtil", "shareBranchLink: " + e.getLocalizedMessage());
                                Toast.makeText(context.getApplicationContext(), "Please install facebook app", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;


                    case "email":
                        sendIntent = new Intent(Intent.ACTION_SENDTO);
                        sendIntent.setData(Uri.parse("mailto:"));
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, desc);
                        try {
                            context.startActivity(Intent.createChooser(sendIntent, "Choose Email app"));
                        } catch (Exception e) {
                            Log.d("BranchUtil", "shareBranchLink: " + e.getLocalizedMessage());
                            Toast.makeText(context.getApplicationContext(), "No Email apps found", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case "sms":
                        try {
                            // A generic ACTION_SEND with no package, so any app that accepts plain
                            // text may handle it, not only messaging apps.
                            sendIntent = new Intent();
                            sendIntent.setAction("android.intent.action.SEND");
                            sendIntent.putExtra("android.intent.extra.SUBJECT", title);
                            sendIntent.putExtra("android.intent.extra.TEXT", desc);
                            sendIntent.setType("text/plain");
                            context.startActivity(sendIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "copy_link":
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", url);
                        // An if/else is used here instead of an early return, with the same effect
                        // as in the other methods.
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(context, context.getString(R.string.str_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();

                        break;

                    case "system_share":
                        try {
                            sendIntent = new Intent();
                            sendIntent.setAction("android.intent.action.SEND");
                            sendIntent.putExtra("android.intent.extra.SUBJECT", title);
                            // Only the url goes into the text; the title appears in the subject
                            // alone.
                            sendIntent.putExtra("android.intent.extra.TEXT", url);
                            sendIntent.setType("text/plain");
                            context.startActivity(sendIntent);

                        } catch (Exception e) {
                            Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }

            } else
                Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
        }));
    }
}

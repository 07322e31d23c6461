/*
 * Wraps the MoEngage analytics and push SDK in static helpers: one call configures and starts the
 * SDK, and the rest send named events or write user-profile attributes. Each tracking method
 * builds a fresh PayloadBuilder or Properties object of string, number and date attributes, most
 * stamped with the current Date, and passes it to MoEHelper.trackEvent under a fixed or derived
 * event name. identifyUser reads the logged-in user from SingletonUserInfo, pushes profile, badge,
 * wallet and base-URL attributes, then runs setDeviceInfo. The purchase trackers walk a
 * PurchaseResponse null by null and put a marker string in place of any value they cannot reach.
 */
package com.jaltanex.celeb.utils

import android.content.Context
import android.os.Build
import com.jaltanex.celeb.R
import com.jaltanex.celeb.RazrApplication
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.interfaces.MoEngagePushListener
import com.jaltanex.celeb.models.ContentPurchase.PurchaseResponse
import com.jaltanex.celeb.retrofit.ApiClient
import com.jaltanex.celeb.retrofit.PostApiClient
import com.moe.pushlibrary.MoEHelper
import com.moe.pushlibrary.PayloadBuilder
import com.moengage.core.MoEngage
import com.moengage.core.Properties
import com.moengage.core.model.AppStatus
import com.moengage.pushbase.MoEPushHelper
import java.util.Date

/**
 * Holds no fields. Every method gets the SDK helper through MoEHelper.getInstance on each call.
 * The Context comes from the argument, from Utils.context or from RazrApplication.getAppContext,
 * depending on the method.
 */
object MoEngageUtil {

    @JvmStatic
    fun initMoEngage(application: RazrApplication) {
        // Builds the SDK configuration from the app id string resource plus the small icon, large
        // icon and color used for push notifications.
        val moEngage = MoEngage.Builder(application, application.getString(R.string.moe_app_id))
                .setNotificationSmallIcon(R.drawable.ic_status_icon)
                .setNotificationLargeIcon(R.drawable.ic_large_notification)
                .setNotificationColor(R.color.tertiary_text)
                .b()
                .build()
        // The push listener is registered before the built configuration is passed to MoEngage.initialise.
        MoEPushHelper.getInstance().setMessageListener(MoEngagePushListener())
        MoEngage.initialise(moEngage)
    }

    /**
     * Sends a Signup event with source fixed to Email. Status and reason pass through unchanged,
     * and updated_at is the time of the call.
     */
    @JvmStatic
    fun trackEmailSignup(status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.putAttrString("status", status).putAttrString("reason", reason).putAttrString("source", "Email").putAttrDate("updated_at", Date())
        MoEHelper.getInstance(Utils.context).trackEvent("Signup", builder.build())
    }

    /**
     * Login counterpart of trackEmailSignup: same attributes and Email source, but the event name
     * is Login.
     */
    @JvmStatic
    fun trackEmailLogin(status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.putAttrString("status", status).putAttrString("reason", reason).putAttrString("source", "Email").putAttrDate("updated_at", Date())

        MoEHelper.getInstance(Utils.context)
                .trackEvent("Login", builder.build())
    }

    /**
     * Same Signup attributes as the email variant, but with source Mobile. A Properties object
     * goes straight to trackEvent instead of a built PayloadBuilder.
     */
    @JvmStatic
    fun trackMobileSignup(status: String, reason: String) {
        val properties = Properties()
        properties.addAttribute("status", status)
                .addAttribute("reason", reason)
                .addAttribute("source", "Mobile")
                .addAttribute("updated_at", Date())
        MoEHelper.getInstance(RazrApplication.getAppContext())
                .trackEvent("Signup", properties)
    }

    /**
     * Login counterpart of trackMobileSignup. It also uses Properties and the application context.
     */
    @JvmStatic
    fun trackMobileLogin(status: String, reason: String) {
        val trackEventBuilder = Properties()
        trackEventBuilder.addAttribute("status", status)
                .addAttribute("reason", reason)
                .addAttribute("source", "Mobile")
                .addAttribute("updated_at", Date())
        MoEHelper.getInstance(RazrApplication.getAppContext()).trackEvent("Login", trackEventBuilder)
    }


    /**
     * Signup event with source Facebook; the attributes match the email variant.
     */
    @JvmStatic
    fun trackFacebookSignup(status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.putAttrString("status", status).putAttrString("reason", reason).putAttrString("source", "Facebook").putAttrDate("updated_at", Date())

        MoEHelper.getInstance(Utils.context)
                .trackEvent("Signup", builder.build())
    }

    /**
     * Login event with source Facebook.
     */
    @JvmStatic
    fun trackFacebookLogin(status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.putAttrString("status", status).putAttrString("reason", reason).putAttrString("source", "Facebook").putAttrDate("updated_at", Date())

        MoEHelper.getInstance(Utils.context)
                .trackEvent("Login", builder.build())
    }

    /**
     * Signup event with source Google.
     */
    @JvmStatic
    fun trackGoogleSignup(status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.putAttrString("status", status).putAttrString("reason", reason).putAttrString("source", "Google").putAttrDate("updated_at", Date())

        MoEHelper.getInstance(Utils.context)
                .trackEvent("Signup", builder.build())
    }

    /**
     * Login event with source Google.
     */
    @JvmStatic
    fun trackGoogleLogin(status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.putAttrString("status", status).putAttrString("reason", reason).putAttrString("source", "Google").putAttrDate("updated_at", Date())

        MoEHelper.getInstance(Utils.context)
                .trackEvent("Login", builder.build())
    }

    /**
     * The caller supplies both action and source here. Because the event name is UserLogin, not
     * Login, these events are counted apart from the per-source helpers above.
     */
    @JvmStatic
    fun trackUserLogin(Action: String, source: String, status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.putAttrString("action_name", Action).putAttrString("source", source).putAttrString("status", status).putAttrString("reason", reason).putAttrDate("updated_at", Date())

        MoEHelper.getInstance(Utils.context)
                .trackEvent("UserLogin", builder.build())
    }


    /**
     * Writes the boolean as the deactivate_account user attribute instead of sending an event.
     */
    @JvmStatic
    fun trackDeactivateAccount(context: Context, update_status: Boolean) {
        MoEHelper.getInstance(context).setUserAttribute("deactivate_account", update_status)
    }

    /**
     * Sets device-level user attributes: the device id from Utils, the API level as a string, and
     * manufacturer, model and release name from Build. app_version is the fixed string 1.0.0 and
     * is not read from the package; app_platform is fixed to Android.
     */
    @JvmStatic
    fun setDeviceInfo(context: Context) {
        val helper = MoEHelper.getInstance(context)
        helper.setUserAttribute("device_id", Utils.getDeviceId())
        helper.setUserAttribute("android_version_number", getAndroidSdkVersion())
        helper.setUserAttribute("device_manufacturer", Build.MANUFACTURER)
        helper.setUserAttribute("device_model", Build.MODEL)
        helper.setUserAttribute("android_version", Build.VERSION.RELEASE)
        helper.setUserAttribute("app_version", "1.0.0")
        helper.setUserAttribute("app_platform", "Android")
    }

    @JvmStatic
    fun identifyUser(context: Context) {

        // Does nothing unless user data is stored, so a call before any user data exists sends no
        // profile values.
        if (SingletonUserInfo.getInstance().isUserDataStored) {
            val helper = MoEHelper.getInstance(context)
            val userData = SingletonUserInfo.getInstance().userData
            // The stored _id becomes the SDK unique id, and the same value is also written as the
            // app_user_id attribute below.
            helper.setUniqueId(userData._id)
            helper.setFirstName(userData.first_name)
            helper.setLastName(userData.last_name)
            // The full name comes from buildFullName, so a missing or blank part leaves out that
            // part (see the examples there).
            helper.setFullName(buildFullName(userData.first_name, userData.last_name))
            helper.setUserAttribute("app_user_id", userData._id)
            helper.setEmail(userData.email)
            helper.setGender(userData.gender)
            helper.setNumber(userData.mobile)
            helper.setUserAttribute("user_status", userData.status)
            helper.setUserAttribute("user_login_type", userData.identity)
            helper.setUserAttribute("user_last_visited", userData.last_visited)
            val fanBadgesArrayList = userData.badges
            // Every badge writes the same four attribute keys. With several badges, the values
            // written last come from the final badge in the list, and an empty list writes none of
            // these keys.
            for (fanBadges in fanBadgesArrayList) {
                helper.setUserAttribute("user_badge_icon", fanBadges.icon)
                helper.setUserAttribute("user_badge_level", fanBadges.level)
                helper.setUserAttribute("user_badge_name", fanBadges.name)
                helper.setUserAttribute("user_badge_status", fanBadges.status)
            }
            helper.setUserAttribute("avatar", userData.picture)
            // getWalletBalance falls back to 0 when the stored balance cannot be parsed as a Long.
            helper.setUserAttribute("wallet_balance", getWalletBalance())
            helper.setUserAttribute("get_base_url", ApiClient.baseUrl)
            helper.setUserAttribute("post_base_url", PostApiClient.baseUrl)
            // Device attributes are refreshed at the end of identifying the user, using the same
            // context.
            setDeviceInfo(context)
        }
    }

    @JvmStatic
    fun logoutUser(context: Context) {
        val helper = MoEHelper.getInstance(context)
        // Only the SDK's logoutUser is called; nothing in SingletonUserInfo is touched here.
        helper.logoutUser()
    }

    @JvmStatic
    fun trackEventPurchase(purchaseResponse: PurchaseResponse?, eventId: String, contentName: String, coins: String, status: String, reason: String) {

        val builder = PayloadBuilder()
        // The nested checks choose a marker that shows how far the response could be read. The
        // markers are purchaseResponseObject null, dataObject null and purchaseObject null, or
        // productID null when only the purchase id is missing.
        if (purchaseResponse != null) {
            if (purchaseResponse.data != null) {
                if (purchaseResponse.data.purchase != null) {
                    val purchase = purchaseResponse.data.purchase
                    // The status-200 branch and the other branch set the same attributes with the
                    // same values; only the call order differs. price comes from the purchase's
                    // coins string through parseLongOrZero, so "50" gives 50 and "abc" gives 0.
                    if (purchaseResponse.status_code == 200) {
                        builder.putAttrString("content_purchase_product_id", if (purchase._id != null) purchase._id else "productID null").putAttrString("event_id", eventId).putAttrDate("purchase_date", Date()).putAttrLong("price", parseLongOrZero(purchaseResponse.data.purchase.coins)).putAttrString("currency", "rupees").putAttrString("event_name", contentName).putAttrString("coins", coins).putAttrString("status", status).putAttrString("reason", reason)
                    } else {
                        builder.putAttrString("content_purchase_product_id", if (purchase._id != null) purchase._id else "productID null").putAttrDate("purchase_date", Date()).putAttrString("event_id", eventId).putAttrLong("price", parseLongOrZero(purchaseResponse.data.purchase.coins)).putAttrString("currency", "rupees").putAttrString("event_name", contentName).putAttrString("coins", coins).putAttrString("status", status).putAttrString("reason", reason)
                    }
                } else {
                    // With no purchase object, price becomes the marker string instead of a Long.
                    // The price attribute therefore changes type from branch to branch.
                    builder.putAttrString("content_purchase_product_id", "purchaseObject null").putAttrDate("purchase_date", Date()).putAttrString("event_id", eventId).putAttrString("price", "purchaseObject null").putAttrString("currency", "rupees").putAttrString("event_name", contentName).putAttrString("coins", coins).putAttrString("status", status).putAttrString("reason", reason)
                }
            } else {
                builder.putAttrString("content_purchase_product_id", "dataObject null").putAttrDate("purchase_date", Date()).putAttrString("event_id", eventId).putAttrString("price", "dataObject null").putAttrString("currency", "rupees").putAttrString("event_name", contentName).putAttrString("coins", coins).putAttrString("status", status).putAttrString("reason", reason)
            }
        } else {
            // Only this branch, where the whole response is null, adds quantity 1.
            builder.putAttrInt("quantity", 1).putAttrString("content_purchase_product_id", "purchaseResponseObject null").putAttrDate("purchase_date", Date()).putAttrString("event_id", eventId).putAttrString("price", "purchaseResponseObject null").putAttrString("currency", "rupees").putAttrString("event_name", contentName).putAttrString("coins", coins).putAttrString("status", status).putAttrString("reason", reason)
        }

        // Whichever branch ran, the event goes out as EventPurchase. The caller's event id,
        // content name, coins, status and reason are in every branch.
        MoEHelper.getInstance(RazrApplication.getAppContext()).trackEvent("EventPurchase", builder.build())
    }

    @JvmStatic
    fun trackContentPurchase(purchaseResponse: PurchaseResponse?, contentId: String, contentName: String, contentType: String, commercialType: String, bucketCode: String, coins: String, status: String, reason: String) {

        // The bucket name is resolved once, before branching; an unknown code yields an empty
        // name.
        val bucketName = getBucketName(bucketCode)
        val builder = PayloadBuilder()
        // Uses the same null ladder as trackEventPurchase, but every branch adds quantity 1 and
        // none adds price. Only content_purchase_product_id varies between branches.
        if (purchaseResponse != null) {
            if (purchaseResponse.data != null) {
                if (purchaseResponse.data.purchase != null) {
                    val purchase = purchaseResponse.data.purchase
                    // Both sides of the status check build identical payloads.
                    if (purchaseResponse.status_code == 200) {
                        builder.putAttrInt("quantity", 1).putAttrString("content_purchase_product_id", if (purchase._id != null) purchase._id else "productID null").putAttrString("content_id", contentId).putAttrDate("purchase_date", Date()).putAttrString("currency", "rupees").putAttrString("content_name", contentName).putAttrString("content_type", contentType).putAttrString("commercial_type", commercialType).putAttrString("bucket_code", bucketCode).putAttrString("bucket_name", bucketName).putAttrString("coins", coins).putAttrString("status", status).putAttrString("reason", reason)
                    } else {
                        builder.putAttrInt("quantity", 1).putAttrString("content_purchase_product_id", if (purchase._id != null) purchase._id else "productID null").putAttrString("content_id", contentId).putAttrDate("purchase_date", Date()).putAttrString("currency", "rupees").putAttrString("content_name", contentName).putAttrString("content_type", contentType).putAttrString("commercial_type", commercialType).putAttrString("bucket_code", bucketCode).putAttrString("bucket_name", bucketName).putAttrString("coins", coins).putAttrString("status", status).putAttrString("reason", reason)
                    }
                } else {
                    builder.putAttrInt("quantity", 1).putAttrString("content_purchase_product_id", "purchaseObject null").putAttrString("content_id", contentId).putAttrDate("purchase_date", Date()).putAttrString("currency", "rupees").putAttrString("content_name", contentName).putAttrString("content_type", contentType).putAttrString("commercial_type", commercialType).putAttrString("bucket_code", bucketCode).putAttrString("bucket_name", bucketName).putAttrString("coins", coins).putAttrString("status", status).putAttrString("reason", reason)
                }
            } else {
                builder.putAttrInt("quantity", 1).putAttrString("content_purchase_product_id", "dataObject null").putAttrString("content_id", contentId).putAttrDate("purchase_date", Date()).putAttrString("currency", "rupees").putAttrString("content_name", contentName).putAttrString("content_type", contentType).putAttrString("commercial_type", commercialType).putAttrString("bucket_code", bucketCode).putAttrString("bucket_name", bucketName).putAttrString("coins", coins).putAttrString("status", status).putAttrString("reason", reason)
            }
        } else {
            builder.putAttrInt("quantity", 1).putAttrString("content_purchase_product_id", "purchaseResponseObject null").putAttrString("content_id", contentId).putAttrDate("purchase_date", Date()).putAttrString("currency", "rupees").putAttrString("content_name", contentName).putAttrString("content_type", contentType).putAttrString("commercial_type", commercialType).putAttrString("bucket_code", bucketCode).putAttrString("bucket_name", bucketName).putAttrString("coins", coins).putAttrString("status", status).putAttrString("reason", reason)
        }
        MoEHelper.getInstance(Utils.context)
                .trackEvent("ContentPurchase", builder.build())
    }

    /**
     * Records the fragment name under Enter_Fragment, together with the time of the call.
     */
    @JvmStatic
    fun trackFragmentEntered(fragmentName: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("fragment", fragmentName).putAttrDate("updated_at", Date())
        MoEHelper.getInstance(Utils.context).trackEvent("Enter_Fragment", trackEventBuilder.build())
    }

    /**
     * Records the activity name under Activity_Entered, together with the time of the call.
     */
    @JvmStatic
    fun trackActivityEntered(activityName: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("activity", activityName).putAttrDate("updated_at", Date())
        MoEHelper.getInstance(Utils.context).trackEvent("Activity_Entered", trackEventBuilder.build())
    }

    /**
     * Returns value as a Long, or 0 when toLong throws. "120" gives 120, but "12.5", "", " 7" and
     * anything beyond the Long range all give 0, because toLong accepts only an optional sign
     * followed by digits.
     */
    fun parseLongOrZero(value: String): Long {
        var amount = 0L
        try {
            amount = value.toLong()
        } catch (e: Exception) {

        }
        return amount
    }

    /**
     * Returns the device API level as a decimal string, so SDK_INT 29 gives "29". The empty
     * starting value is always overwritten.
     */
    @JvmStatic
    fun getAndroidSdkVersion(): String {
        var sdkVersion = ""
        sdkVersion = android.os.Build.VERSION.SDK_INT.toString() + ""
        return sdkVersion
    }

    /**
     * Scans the bucket list in SingletonUserInfo for an entry whose code equals bucket_code. The
     * loop does not stop at a match, so with duplicate codes the last matching name wins. A null
     * list or no match returns an empty string.
     */
    fun getBucketName(bucket_code: String): String {
        var bucket_name = ""
        val bucketDetailsList = SingletonUserInfo.getInstance().bucketDetailsList
        if (bucketDetailsList != null)
            for (bucketDetails in bucketDetailsList) {
                if (bucketDetails.code.equals(bucket_code))
                    bucket_name = bucketDetails.name
            }
        return bucket_name
    }

    /**
     * A part is used only if something remains after trimming characters up to and including
     * space, and it is then used untrimmed. "Ann" and "Lee" give "Ann Lee", "Ann" and null give
     * "Ann " with a trailing space, null and "Lee" give "Lee", and two blanks give "".
     */
    fun buildFullName(firstName: String?, lastName: String?): String {
        var fname = ""
        if (firstName != null)
            if (!firstName.trim { it <= ' ' }.isEmpty()) {
                fname = "$firstName "
            }
        if (lastName != null)
            if (!lastName.trim { it <= ' ' }.isEmpty()) {
                fname += lastName
            }
        return fname
    }

    /**
     * Ui_Clicked event whose action is always Clicked, with the caller's label added.
     */
    @JvmStatic
    fun trackUiClickedLabel(where: String, label: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("UiComponent", where).putAttrString("action", "Clicked").putAttrString("label", label).putAttrDate("updated_at", Date())
        MoEHelper.getInstance(RazrApplication.getAppContext()).trackEvent("Ui_Clicked", trackEventBuilder.build())
    }

    /**
     * Same Ui_Clicked event as trackUiClickedLabel, but without a label attribute.
     */
    @JvmStatic
    fun trackUiClicked(where: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("UiComponent", where).putAttrString("action", "Clicked").putAttrDate("updated_at", Date())
        MoEHelper.getInstance(Utils.context).trackEvent("Ui_Clicked", trackEventBuilder.build())
    }

    /**
     * Sends a Dialog event with the title and the pressed button. trackDialog also uses the Dialog
     * event name but with a different set of attributes.
     */
    @JvmStatic
    fun trackDialogButton(message: String, btn: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("dialog_title", message).putAttrString("button_pressed", btn).putAttrDate("updated_at", Date())
        MoEHelper.getInstance(Utils.context).trackEvent("Dialog", trackEventBuilder.build())
    }

    @JvmStatic
    fun trackDialog(message: String) {
        // When user data is stored the user's email is added; otherwise only the message and
        // device id are sent. Neither branch adds updated_at.
        when {
            SingletonUserInfo.getInstance().isUserDataStored -> {
                val userData = SingletonUserInfo.getInstance().userData
                val trackEventBuilder = PayloadBuilder()
                trackEventBuilder.putAttrString("message", message).putAttrString("device_id", Utils.getDeviceId()).putAttrString("email", userData?.email)
                MoEHelper.getInstance(Utils.context).trackEvent("Dialog", trackEventBuilder.build())
            }
            else -> {
                val trackEventBuilder = PayloadBuilder()
                trackEventBuilder.putAttrString("message", message).putAttrString("device_id", Utils.getDeviceId())
                MoEHelper.getInstance(Utils.context).trackEvent("Dialog", trackEventBuilder.build())
            }
        }
    }


    /**
     * Stores the bucket as the customer_bucket user attribute on the profile.
     */
    @JvmStatic
    fun setCustomerBucket(bucket: String) {
        MoEHelper.getInstance(RazrApplication.getAppContext()).setUserAttribute("customer_bucket", bucket)
    }

    /**
     * The bucket name is looked up through getBucketName and is empty if the code is unknown.
     * watched_time is sent as a double.
     */
    @JvmStatic
    fun trackViewedVideo(id: String, duration: Long, bucketCode: String, videoName: String, type: String, watched_time: Double) {
        val bucket_name = getBucketName(bucketCode)
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("content_id", id).putAttrLong("coins", duration).putAttrString("bucket_code", bucketCode).putAttrString("bucket_name", bucket_name).putAttrString("video_name", videoName).putAttrString("commercial_type", type).putAttrDouble("percent_watched", watched_time).putAttrDate("updated_at", Date())
        MoEHelper.getInstance(Utils.context).trackEvent("Viewed_Video", trackEventBuilder.build())
    }

    /**
     * Unlike trackViewedVideo, no bucket-name lookup happens here; only the raw bucket code is
     * sent.
     */
    @JvmStatic
    fun trackViewedAlbum(id: String, duration: Long, bucketCode: String, screenName: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("content_id", id).putAttrLong("coins", duration).putAttrString("bucket_code", bucketCode).putAttrDate("updated_at", Date())
        MoEHelper.getInstance(Utils.context).trackEvent("Viewed_Album", trackEventBuilder.build())
    }

    /**
     * Like event carrying the content id, bucket code, coin count, status and reason.
     */
    @JvmStatic
    fun trackLike(id: String, bucketCode: String, coins: Long, status: String, reason: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("content_id", id).putAttrString("status", status).putAttrString("reason", reason).putAttrString("bucket_code", bucketCode).putAttrLong("coins", coins).putAttrDate("updated_at", Date())
        MoEHelper.getInstance(Utils.context).trackEvent("Like", trackEventBuilder.build())
    }

    /**
     * The comment text is sent as given, next to the content id, bucket code, status and reason.
     */
    @JvmStatic
    fun trackComment(id: String, bucketCode: String, comment: String, status: String, reason: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("content_id", id).putAttrString("bucket_code", bucketCode).putAttrDate("updated_at", Date()).putAttrString("status", status).putAttrString("reason", reason).putAttrString("comment", comment)
        MoEHelper.getInstance(Utils.context).trackEvent("Comment", trackEventBuilder.build())
    }

    /**
     * Shares the Share event name with trackCoinShare, so both appear as one event with different
     * attribute sets.
     */
    @JvmStatic
    fun trackShareVia(id: String, name: String, type: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("content_id", id).putAttrString("share_via", name).putAttrString("content_type", type).putAttrDate("updated_at", Date())
        MoEHelper.getInstance(RazrApplication.getAppContext()).trackEvent("Share", trackEventBuilder.build())
    }

    /**
     * Share event carrying a coins count instead of a share channel and content type.
     */
    @JvmStatic
    fun trackCoinShare(id: String, bucketCode: String, asset_name: Long) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("content_id", id).putAttrString("bucket_code", bucketCode).putAttrLong("coins", asset_name).putAttrDate("updated_at", Date())
        MoEHelper.getInstance(Utils.context).trackEvent("Share", trackEventBuilder.build())
    }

    /**
     * Sends only the content id and time when locked content is clicked.
     */
    @JvmStatic
    fun trackLockedContentClick(id: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("content_id", id).putAttrDate("updated_at", Date())
        MoEHelper.getInstance(Utils.context).trackEvent("Clicked_Locked_Content", trackEventBuilder.build())
    }

    /**
     * coins goes in as an Int here, not a Long, and no updated_at is added.
     */
    @JvmStatic
    fun trackDirectLine(coins: Int, msgType: String, status: String, reason: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrInt("coins", coins).putAttrString("message_type", msgType).putAttrString("status", status).putAttrString("reason", reason)
        MoEHelper.getInstance(RazrApplication.getAppContext()).trackEvent("DirectLine", trackEventBuilder.build())
    }

    /**
     * coins stays a string here, and no updated_at is added.
     */
    @JvmStatic
    fun trackShoutoutPurchase(coins: String, status: String, reason: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("coins", coins).putAttrString("status", status).putAttrString("reason", reason)
        MoEHelper.getInstance(RazrApplication.getAppContext()).trackEvent("ShoutoutPurchase", trackEventBuilder.build())
    }

    /**
     * Failure details are sent as the int error_code, next to the reason text and product id.
     */
    @JvmStatic
    fun trackCoinPackagePurchase(productId: String, status: String, error_id: Int, reason: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("in_app_purchase_product_id", productId).putAttrString("status", status).putAttrString("reason", reason).putAttrInt("error_code", error_id).putAttrDate("updated_at", Date())
        MoEHelper.getInstance(Utils.context).trackEvent("CoinPackagePurchase", trackEventBuilder.build())
    }

    /**
     * The product id becomes part of the event name, so gold_100 produces
     * CoinPackagePurchase_gold_100. Each product therefore shows up as its own event, with only
     * updated_at attached.
     */
    @JvmStatic
    fun trackCoinPackageBuy(productId: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrDate("updated_at", Date())
        MoEHelper.getInstance(Utils.context).trackEvent("CoinPackagePurchase_" + productId, trackEventBuilder.build())
    }

    /**
     * install true reports AppStatus.INSTALL and false reports UPDATE. The helper is always taken
     * from the application context.
     */
    @JvmStatic
    fun trackAppStatus(context: Context, install: Boolean) {
        if (install) {
            MoEHelper.getInstance(RazrApplication.getAppContext()).setAppStatus(AppStatus.INSTALL)
        } else {
            MoEHelper.getInstance(RazrApplication.getAppContext()).setAppStatus(AppStatus.UPDATE)
        }
    }

    /**
     * Reads walletBalance from SingletonUserInfo and parses it as a Long. Any exception during the
     * read or the parse, for example a value like "10.5", returns 0.
     */
    fun getWalletBalance(): Long {
        var walletBalance = 0L
        try {
            val s = SingletonUserInfo.getInstance().walletBalance
            walletBalance = s.toLong()
        } catch (e: Exception) {

        }
        return walletBalance
    }

    /**
     * The event name is derived from apiName, so login gives "login Called". message may be null
     * and is passed on as the reason.
     */
    @JvmStatic
    fun trackApiCall(apiName: String, status: String, message: String?) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("status", status).putAttrString("reason", message).putAttrDate("updated_at", Date())
        MoEHelper.getInstance(RazrApplication.getAppContext()).trackEvent(apiName + " Called", trackEventBuilder.build())
    }

    // Builds the payload only; no event is sent.
    @JvmStatic
    fun trackApiStatus(ApiName: String, status: String, reason: String) {
        PayloadBuilder().putAttrString("status", status).putAttrString("reason", reason).putAttrDate("updated_at", Date())
    }

    /**
     * coins stays a string here, and no updated_at is added.
     */
    @JvmStatic
    fun trackWardrobePurchase(coins: String, status: String, reason: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("coins", coins).putAttrString("status", status).putAttrString("reason", reason)
        MoEHelper.getInstance(RazrApplication.getAppContext()).trackEvent("WardrobePurchase", trackEventBuilder.build())
    }

    /**
     * Writes wallet_balance directly from the given value; identifyUser writes the same key from
     * getWalletBalance.
     */
    @JvmStatic
    fun trackWalletBalance(balance: Long) {
        MoEHelper.getInstance(Utils.context).setUserAttribute("wallet_balance", balance)
    }

    /**
     * UpdateProfile event carrying only status, reason and updated_at.
     */
    @JvmStatic
    fun trackProfileUpdate(status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.putAttrString("status", status).putAttrString("reason", reason).putAttrDate("updated_at", Date())
        MoEHelper.getInstance(Utils.context).trackEvent("UpdateProfile", builder.build())
    }

    /**
     * Uses a Properties object directly, as the mobile signup and login helpers do.
     */
    @JvmStatic
    fun trackProfileGamification(status: String, reason: String) {
        val properties = Properties()
        properties.addAttribute("status", status)
                .addAttribute("reason", reason)
                .addAttribute("updated_at", Date())
        MoEHelper.getInstance(RazrApplication.getAppContext())
                .trackEvent("ProfileGamification", properties)
    }

    /**
     * Sends any event name, with only updated_at attached.
     */
    @JvmStatic
    fun trackEvent(event: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrDate("updated_at", Date())
        MoEHelper.getInstance(RazrApplication.getAppContext()).trackEvent(event, trackEventBuilder.build())
    }

    /**
     * Same as the single-argument overload, plus one action attribute.
     */
    @JvmStatic
    fun trackEvent(event: String, action: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.putAttrString("action", action).putAttrDate("updated_at", Date())
        MoEHelper.getInstance(RazrApplication.getAppContext()).trackEvent(event, trackEventBuilder.build())
    }
}

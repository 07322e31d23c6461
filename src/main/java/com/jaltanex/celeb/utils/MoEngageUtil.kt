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

object MoEngageUtil {

    @JvmStatic
    fun initMoEngage(application: RazrApplication) {
        // The app id comes from string resources, so each build flavour can supply its own.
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

    @JvmStatic
    fun trackEmailSignup(status: String, reason: String) {
        val builder = PayloadBuilder()
        // Each signup and login variant differs only in the source text and in the Signup or Login
        // event name.
        builder.b("status", status).b("reason", reason).b("source", "Email").a("updated_at", Date())
        MoEHelper.a(Utils.context).a("Signup", builder.a())
    }

    @JvmStatic
    fun trackEmailLogin(status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.b("status", status).b("reason", reason).b("source", "Email").a("updated_at", Date())

        MoEHelper.a(Utils.context)
                .a("Login", builder.a())
    }

    @JvmStatic
    fun trackMobileSignup(status: String, reason: String) {
        // The mobile signup and login events build Properties, while the other signup and login
        // variants build a PayloadBuilder, under the same event names.
        val properties = Properties()
        properties.addAttribute("status", status)
                .addAttribute("reason", reason)
                .addAttribute("source", "Mobile")
                .addAttribute("updated_at", Date())
        MoEHelper.a(RazrApplication.getAppContext())
                .a("Signup", properties)
    }

    @JvmStatic
    fun trackMobileLogin(status: String, reason: String) {
        val trackEventBuilder = Properties()
        trackEventBuilder.addAttribute("status", status)
                .addAttribute("reason", reason)
                .addAttribute("source", "Mobile")
                .addAttribute("updated_at", Date())
        MoEHelper.a(RazrApplication.getAppContext()).a("Login", trackEventBuilder)
    }


    @JvmStatic
    fun trackFacebookSignup(status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.b("status", status).b("reason", reason).b("source", "Facebook").a("updated_at", Date())

        MoEHelper.a(Utils.context)
                .a("Signup", builder.a())
    }

    @JvmStatic
    fun trackFacebookLogin(status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.b("status", status).b("reason", reason).b("source", "Facebook").a("updated_at", Date())

        MoEHelper.a(Utils.context)
                .a("Login", builder.a())
    }

    @JvmStatic
    fun trackGoogleSignup(status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.b("status", status).b("reason", reason).b("source", "Google").a("updated_at", Date())

        MoEHelper.a(Utils.context)
                .a("Signup", builder.a())
    }

    @JvmStatic
    fun trackGoogleLogin(status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.b("status", status).b("reason", reason).b("source", "Google").a("updated_at", Date())

        MoEHelper.a(Utils.context)
                .a("Login", builder.a())
    }

    @JvmStatic
    fun trackUserLogin(Action: String, source: String, status: String, reason: String) {
        val builder = PayloadBuilder()
        // The caller supplies both the action and the source. The per-provider methods above fix
        // the source themselves.
        builder.b("action_name", Action).b("source", source).b("status", status).b("reason", reason).a("updated_at", Date())

        MoEHelper.a(Utils.context)
                .a("UserLogin", builder.a())
    }


    @JvmStatic
    fun trackDeactivateAccount(context: Context, update_status: Boolean) {
        MoEHelper.a(context).a("deactivate_account", update_status)
    }

    @JvmStatic
    fun setDeviceInfo(context: Context) {
        val helper = MoEHelper.a(context)
        helper.a("device_id", Utils.getDeviceId())
        helper.a("android_version_number", getAndroidSdkVersion())
        helper.a("device_manufacturer", Build.MANUFACTURER)
        helper.a("device_model", Build.MODEL)
        helper.a("android_version", Build.VERSION.RELEASE)
        // app_version is fixed text and does not come from the installed package.
        helper.a("app_version", "1.0.0")
        helper.a("app_platform", "Android")
    }

    @JvmStatic
    fun identifyUser(context: Context) {

        // With no stored user, nothing is sent, including the device info that is set at the end
        // of this block.
        if (SingletonUserInfo.getInstance().isUserDataStored) {
            val helper = MoEHelper.a(context)
            val userData = SingletonUserInfo.getInstance().userData
            helper.g(userData._id)
            helper.b(userData.first_name)
            helper.e(userData.last_name)
            helper.c(buildFullName(userData.first_name, userData.last_name))
            helper.a("app_user_id", userData._id)
            helper.a(userData.email)
            helper.d(userData.gender)
            helper.f(userData.mobile)
            helper.a("user_status", userData.status)
            helper.a("user_login_type", userData.identity)
            helper.a("user_last_visited", userData.last_visited)
            val fanBadgesArrayList = userData.badges
            // Every badge writes the same four attribute keys, so each pass reuses the keys
            // written by the one before. An empty badge list writes none of them.
            for (fanBadges in fanBadgesArrayList) {
                helper.a("user_badge_icon", fanBadges.icon)
                helper.a("user_badge_level", fanBadges.level)
                helper.a("user_badge_name", fanBadges.name)
                helper.a("user_badge_status", fanBadges.status)
            }
            helper.a("avatar", userData.picture)
            helper.a("wallet_balance", getWalletBalance())
            helper.a("get_base_url", ApiClient.baseUrl)
            helper.a("post_base_url", PostApiClient.baseUrl)
            // Device attributes are only refreshed here, after the user attributes.
            setDeviceInfo(context)
        }
    }

    @JvmStatic
    fun logoutUser(context: Context) {
        val helper = MoEHelper.a(context)
        helper.k()
    }

    /**
     * Each null level in the response gets its own placeholder text in content_purchase_product_id
     * and price, so the event still records which object was missing.
     */
    @JvmStatic
    fun trackEventPurchase(purchaseResponse: PurchaseResponse?, eventId: String, contentName: String, coins: String, status: String, reason: String) {

        val builder = PayloadBuilder()
        if (purchaseResponse != null) {
            if (purchaseResponse.data != null) {
                if (purchaseResponse.data.purchase != null) {
                    val purchase = purchaseResponse.data.purchase
                    // The 200 and non-200 branches build the same fields. The outcome shows only
                    // through the status and reason arguments.
                    if (purchaseResponse.status_code == 200) {
                        // Here price is the purchase's coins parsed as a Long, and 0 if it does
                        // not parse. In the null branches below, price is a text placeholder
                        // instead.
                        builder.b("content_purchase_product_id", if (purchase._id != null) purchase._id else "productID null").b("event_id", eventId).a("purchase_date", Date()).b("price", parseLongOrZero(purchaseResponse.data.purchase.coins)).b("currency", "rupees").b("event_name", contentName).b("coins", coins).b("status", status).b("reason", reason)
                    } else {
                        builder.b("content_purchase_product_id", if (purchase._id != null) purchase._id else "productID null").a("purchase_date", Date()).b("event_id", eventId).b("price", parseLongOrZero(purchaseResponse.data.purchase.coins)).b("currency", "rupees").b("event_name", contentName).b("coins", coins).b("status", status).b("reason", reason)
                    }
                } else {
                    builder.b("content_purchase_product_id", "purchaseObject null").a("purchase_date", Date()).b("event_id", eventId).b("price", "purchaseObject null").b("currency", "rupees").b("event_name", contentName).b("coins", coins).b("status", status).b("reason", reason)
                }
            } else {
                builder.b("content_purchase_product_id", "dataObject null").a("purchase_date", Date()).b("event_id", eventId).b("price", "dataObject null").b("currency", "rupees").b("event_name", contentName).b("coins", coins).b("status", status).b("reason", reason)
            }
        } else {
            // Only the branch for a null response adds quantity.
            builder.a("quantity", 1).b("content_purchase_product_id", "purchaseResponseObject null").a("purchase_date", Date()).b("event_id", eventId).b("price", "purchaseResponseObject null").b("currency", "rupees").b("event_name", contentName).b("coins", coins).b("status", status).b("reason", reason)
        }

        MoEHelper.a(RazrApplication.getAppContext()).a("EventPurchase", builder.a())
    }

    @JvmStatic
    fun trackContentPurchase(purchaseResponse: PurchaseResponse?, contentId: String, contentName: String, contentType: String, commercialType: String, bucketCode: String, coins: String, status: String, reason: String) {

        // bucket_name is "" when the code is not found in the stored bucket list.
        val bucketName = getBucketName(bucketCode)
        val builder = PayloadBuilder()
        // Follows the same null ladder as trackEventPurchase, but no price is sent, and quantity 1
        // is always set.
        if (purchaseResponse != null) {
            if (purchaseResponse.data != null) {
                if (purchaseResponse.data.purchase != null) {
                    val purchase = purchaseResponse.data.purchase
                    if (purchaseResponse.status_code == 200) {
                        builder.a("quantity", 1).b("content_purchase_product_id", if (purchase._id != null) purchase._id else "productID null").b("content_id", contentId).a("purchase_date", Date()).b("currency", "rupees").b("content_name", contentName).b("content_type", contentType).b("commercial_type", commercialType).b("bucket_code", bucketCode).b("bucket_name", bucketName).b("coins", coins).b("status", status).b("reason", reason)
                    } else {
                        builder.a("quantity", 1).b("content_purchase_product_id", if (purchase._id != null) purchase._id else "productID null").b("content_id", contentId).a("purchase_date", Date()).b("currency", "rupees").b("content_name", contentName).b("content_type", contentType).b("commercial_type", commercialType).b("bucket_code", bucketCode).b("bucket_name", bucketName).b("coins", coins).b("status", status).b("reason", reason)
                    }
                } else {
                    builder.a("quantity", 1).b("content_purchase_product_id", "purchaseObject null").b("content_id", contentId).a("purchase_date", Date()).b("currency", "rupees").b("content_name", contentName).b("content_type", contentType).b("commercial_type", commercialType).b("bucket_code", bucketCode).b("bucket_name", bucketName).b("coins", coins).b("status", status).b("reason", reason)
                }
            } else {
                builder.a("quantity", 1).b("content_purchase_product_id", "dataObject null").b("content_id", contentId).a("purchase_date", Date()).b("currency", "rupees").b("content_name", contentName).b("content_type", contentType).b("commercial_type", commercialType).b("bucket_code", bucketCode).b("bucket_name", bucketName).b("coins", coins).b("status", status).b("reason", reason)
            }
        } else {
            builder.a("quantity", 1).b("content_purchase_product_id", "purchaseResponseObject null").b("content_id", contentId).a("purchase_date", Date()).b("currency", "rupees").b("content_name", contentName).b("content_type", contentType).b("commercial_type", commercialType).b("bucket_code", bucketCode).b("bucket_name", bucketName).b("coins", coins).b("status", status).b("reason", reason)
        }
        MoEHelper.a(Utils.context)
                .a("ContentPurchase", builder.a())
    }

    @JvmStatic
    fun trackFragmentEntered(fragmentName: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.b("fragment", fragmentName).a("updated_at", Date())
        MoEHelper.a(Utils.context).a("Enter_Fragment", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackActivityEntered(activityName: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.b("activity", activityName).a("updated_at", Date())
        MoEHelper.a(Utils.context).a("Activity_Entered", trackEventBuilder.a())
    }

    /**
     * Any value that does not parse as a Long, such as "", "12.5" or "abc", yields 0, so a 0 price
     * cannot tell a zero amount from a bad one. For example, "150" gives 150.
     */
    fun parseLongOrZero(value: String): Long {
        var amount = 0L
        try {
            amount = value.toLong()
        } catch (e: Exception) {

        }
        return amount
    }

    @JvmStatic
    fun getAndroidSdkVersion(): String {
        var sdkVersion = ""
        // The SDK level is turned into text, for example 30 becomes "30".
        sdkVersion = android.os.Build.VERSION.SDK_INT.toString() + ""
        return sdkVersion
    }

    /**
     * Returns "" when the list is null, empty or has no matching code. If several entries share
     * the code, the last one in the list wins, because the loop does not stop at the first match.
     */
    fun getBucketName(bucket_code: String): String {
        var bucket_name = ""
        val bucketDetailsList = SingletonUserInfo.getInstance().bucketDetailsList
        if (bucketDetailsList != null)
            for (bucketDetails in bucketDetailsList) {
                // Codes are compared exactly, so case or spacing differences count as no match.
                if (bucketDetails.code.equals(bucket_code))
                    bucket_name = bucketDetails.name
            }
        return bucket_name
    }

    /**
     * Joins the non-blank parts with one space. ("Ana", "Roy") gives "Ana Roy", ("Ana", null)
     * gives "Ana " with a trailing space, (null, "Roy") gives "Roy", and both blank gives "".
     */
    fun buildFullName(firstName: String?, lastName: String?): String {
        var fname = ""
        if (firstName != null)
            // A name made only of whitespace or control characters counts as absent, but a kept
            // name is used untrimmed.
            if (!firstName.trim { it <= ' ' }.isEmpty()) {
                fname = "$firstName "
            }
        if (lastName != null)
            if (!lastName.trim { it <= ' ' }.isEmpty()) {
                fname += lastName
            }
        return fname
    }

    @JvmStatic
    fun trackUiClickedLabel(where: String, label: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.b("UiComponent", where).b("action", "Clicked").b("label", label).a("updated_at", Date())
        MoEHelper.a(RazrApplication.getAppContext()).a("Ui_Clicked", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackUiClicked(where: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.b("UiComponent", where).b("action", "Clicked").a("updated_at", Date())
        MoEHelper.a(Utils.context).a("Ui_Clicked", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackDialogButton(message: String, btn: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.b("dialog_title", message).b("button_pressed", btn).a("updated_at", Date())
        MoEHelper.a(Utils.context).a("Dialog", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackDialog(message: String) {
        when {
            SingletonUserInfo.getInstance().isUserDataStored -> {
                val userData = SingletonUserInfo.getInstance().userData
                val trackEventBuilder = PayloadBuilder()
                // The email is added only when user data is stored. The else branch sends the same
                // event name without it.
                trackEventBuilder.b("message", message).b("device_id", Utils.getDeviceId()).b("email", userData?.email)
                MoEHelper.a(Utils.context).a("Dialog", trackEventBuilder.a())
            }
            else -> {
                val trackEventBuilder = PayloadBuilder()
                trackEventBuilder.b("message", message).b("device_id", Utils.getDeviceId())
                MoEHelper.a(Utils.context).a("Dialog", trackEventBuilder.a())
            }
        }
    }


    @JvmStatic
    fun setCustomerBucket(bucket: String) {
        MoEHelper.a(RazrApplication.getAppContext()).a("customer_bucket", bucket)
    }

    @JvmStatic
    fun trackViewedVideo(id: String, duration: Long, bucketCode: String, videoName: String, type: String, watched_time: Double) {
        val bucket_name = getBucketName(bucketCode)
        val trackEventBuilder = PayloadBuilder()
        // The duration argument is sent under the key coins, and watched_time under
        // percent_watched.
        trackEventBuilder.b("content_id", id).b("coins", duration).b("bucket_code", bucketCode).b("bucket_name", bucket_name).b("video_name", videoName).b("commercial_type", type).a("percent_watched", watched_time).a("updated_at", Date())
        MoEHelper.a(Utils.context).a("Viewed_Video", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackViewedAlbum(id: String, duration: Long, bucketCode: String, screenName: String) {
        val trackEventBuilder = PayloadBuilder()
        // screenName is accepted but not written to the payload, and no bucket name is looked up
        // here.
        trackEventBuilder.b("content_id", id).b("coins", duration).b("bucket_code", bucketCode).a("updated_at", Date())
        MoEHelper.a(Utils.context).a("Viewed_Album", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackLike(id: String, bucketCode: String, coins: Long, status: String, reason: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.b("content_id", id).b("status", status).b("reason", reason).b("bucket_code", bucketCode).b("coins", coins).a("updated_at", Date())
        MoEHelper.a(Utils.context).a("Like", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackComment(id: String, bucketCode: String, comment: String, status: String, reason: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.b("content_id", id).b("bucket_code", bucketCode).a("updated_at", Date()).b("status", status).b("reason", reason).b("comment", comment)
        MoEHelper.a(Utils.context).a("Comment", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackShareVia(id: String, name: String, type: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.b("content_id", id).b("share_via", name).b("content_type", type).a("updated_at", Date())
        MoEHelper.a(RazrApplication.getAppContext()).a("Share", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackCoinShare(id: String, bucketCode: String, asset_name: Long) {
        val trackEventBuilder = PayloadBuilder()
        // The Long argument goes into coins. This shares the Share event name with trackShareVia
        // but uses different fields.
        trackEventBuilder.b("content_id", id).b("bucket_code", bucketCode).b("coins", asset_name).a("updated_at", Date())
        MoEHelper.a(Utils.context).a("Share", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackLockedContentClick(id: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.b("content_id", id).a("updated_at", Date())
        MoEHelper.a(Utils.context).a("Clicked_Locked_Content", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackDirectLine(coins: Int, msgType: String, status: String, reason: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.a("coins", coins).b("message_type", msgType).b("status", status).b("reason", reason)
        MoEHelper.a(RazrApplication.getAppContext()).a("DirectLine", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackShoutoutPurchase(coins: String, status: String, reason: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.b("coins", coins).b("status", status).b("reason", reason)
        MoEHelper.a(RazrApplication.getAppContext()).a("ShoutoutPurchase", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackCoinPackagePurchase(productId: String, status: String, error_id: Int, reason: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.b("in_app_purchase_product_id", productId).b("status", status).b("reason", reason).a("error_code", error_id).a("updated_at", Date())
        MoEHelper.a(Utils.context).a("CoinPackagePurchase", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackCoinPackageBuy(productId: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.a("updated_at", Date())
        // The product id is part of the event name, so every product appears as a separate event.
        // For example, "gold_100" becomes "CoinPackagePurchase_gold_100".
        MoEHelper.a(Utils.context).a("CoinPackagePurchase_" + productId, trackEventBuilder.a())
    }

    @JvmStatic
    fun trackAppStatus(context: Context, install: Boolean) {
        // true records an install and false records an update. The context parameter is not read;
        // the application context is used.
        if (install) {
            MoEHelper.a(RazrApplication.getAppContext()).a(AppStatus.INSTALL)
        } else {
            MoEHelper.a(RazrApplication.getAppContext()).a(AppStatus.UPDATE)
        }
    }

    /**
     * A missing or non-numeric stored balance reports 0 rather than failing the identify call.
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

    @JvmStatic
    fun trackApiCall(apiName: String, status: String, message: String?) {
        val trackEventBuilder = PayloadBuilder()
        // message may be null and is passed through as reason unchanged.
        trackEventBuilder.b("status", status).b("reason", message).a("updated_at", Date())
        // The event name is derived from the API name. For example, "login" becomes "login
        // Called".
        MoEHelper.a(RazrApplication.getAppContext()).a(apiName + " Called", trackEventBuilder.a())
    }

    // Builds the payload only; no event is sent.
    @JvmStatic
    fun trackApiStatus(ApiName: String, status: String, reason: String) {
        PayloadBuilder().b("status", status).b("reason", reason).a("updated_at", Date())
    }

    @JvmStatic
    fun trackWardrobePurchase(coins: String, status: String, reason: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.b("coins", coins).b("status", status).b("reason", reason)
        MoEHelper.a(RazrApplication.getAppContext()).a("WardrobePurchase", trackEventBuilder.a())
    }

    @JvmStatic
    fun trackWalletBalance(balance: Long) {
        // The balance is sent as given. getWalletBalance is not consulted here.
        MoEHelper.a(Utils.context).a("wallet_balance", balance)
    }

    @JvmStatic
    fun trackProfileUpdate(status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.b("status", status).b("reason", reason).a("updated_at", Date())
        MoEHelper.a(Utils.context).a("UpdateProfile", builder.a())
    }

    @JvmStatic
    fun trackProfileGamification(status: String, reason: String) {
        val properties = Properties()
        properties.addAttribute("status", status)
                .addAttribute("reason", reason)
                .addAttribute("updated_at", Date())
        MoEHelper.a(RazrApplication.getAppContext())
                .a("ProfileGamification", properties)
    }

    @JvmStatic
    fun trackEvent(event: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.a("updated_at", Date())
        MoEHelper.a(RazrApplication.getAppContext()).a(event, trackEventBuilder.a())
    }

    @JvmStatic
    fun trackEvent(event: String, action: String) {
        val trackEventBuilder = PayloadBuilder()
        trackEventBuilder.b("action", action).a("updated_at", Date())
        MoEHelper.a(RazrApplication.getAppContext()).a(event, trackEventBuilder.a())
    }
}

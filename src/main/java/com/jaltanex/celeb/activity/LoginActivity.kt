/*
 * Signs a user in with email and password, or sends them on to sign-up, the home screen as a
 * guest, a password reset dialog or a one-time-code flow by email. The login button runs
 * checkCredentials, then loginWithEmail builds the request map and checks the network, and
 * requestLogin posts it and handles the reply. On success the token and flags go to shared
 * preferences, user details go to SingletonUserInfo, and saveLoginData rewrites local SQLite
 * tables before HomeScreen starts and this activity finishes. Failures are logged to analytics and
 * shown to the user, with progressBar shown before the call and dismissed on each outcome.
 */
package com.jaltanex.celeb.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import com.jaltanex.celeb.R
import com.jaltanex.celeb.commonclasses.Appconstants
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.models.Login
import com.jaltanex.celeb.models.ResponseData
import com.jaltanex.celeb.models.sqlite.Likes
import com.jaltanex.celeb.models.sqlite.Purchases
import com.jaltanex.celeb.models.sqlite.Stickers
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.FirebaseAnalyticsUtil
import com.jaltanex.celeb.utils.ForgetPasswordDialog
import com.jaltanex.celeb.utils.MoEngageUtil
import com.jaltanex.celeb.utils.SqliteDBHandler
import com.jaltanex.celeb.utils.TextViewUtils
import com.jaltanex.celeb.utils.Utils
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar
import com.facebook.login.LoginManager
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Response
import java.util.HashMap

class LoginActivity : RazrActivity() {

    /**
     * Built on first use, so it is created only after the activity exists and can serve as its
     * context.
     */
    val progressBar: CustomProgressBar by lazy {
        CustomProgressBar(this, "")
    }

    /**
     * Passed as the first argument of every Utils.logEvent call here, so analytics events from
     * this screen are grouped under one label.
     */
    val screenName = "Login Screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        et_password.transformationMethod = PasswordTransformationMethod()

        checkBox.typeface = ResourcesCompat.getFont(this, R.font.nunito)
        ti_email.typeface = ResourcesCompat.getFont(this, R.font.nunito)
        ti_password.typeface = ResourcesCompat.getFont(this, R.font.nunito)
        Utils.setupStatusBar(this)


        // The activity is not finished here, so pressing back from sign-up returns to this screen.
        tv_switch.setOnClickListener {
            val intent = Intent(this, SignupActivity::class.java)
            startActivity(intent)
        }

        // Opens the home screen with no login and no saved token; this screen stays on the back
        // stack.
        tv_skip.setOnClickListener {
            val intent = Intent(this, HomeScreen::class.java)
            startActivity(intent)
        }

        // The trimmed field text is handed to the dialog as it is, even when empty or not a valid
        // email.
        tv_forgot_password.setOnClickListener {
            val email = et_email.text.toString().trim()
            ForgetPasswordDialog(this, email).show()
        }

        bt_login.setOnClickListener {
            val email = et_email.text.toString().trim()
            // Trimming also drops leading and trailing spaces from the password before it is
            // checked and sent.
            val password = et_password.text.toString().trim()
            if (checkCredentials(email, password)) {
                loginWithEmail(email, password)
            }
        }

        iv_back.setOnClickListener { onBackPressed() }

        // Reads the email field and runs the same empty and format checks as login; only a valid
        // address reaches OTPActivity, with "email" as the identity type.
        bt_getotp.setOnClickListener {

            val phone = et_email.text.toString().trim()

            when {
                TextUtils.isEmpty(phone) -> TextViewUtils.showError(
                        et_email,
                        application.resources.getString(R.string.msg_enter_email_address),
                        true
                )
                !Utils.isValidEmail(phone) -> {
                    TextViewUtils.showError(
                            et_email,
                            application.resources.getString(R.string.msg_invalid_email),
                            true
                    )

                }
                else -> OTPActivity.launch(this, phone, "email")
            }

        }
    }

    /**
     * Checks in a fixed order and stops at the first failure, showing one error on one field and
     * returning false. For example, with both fields empty only the email error appears. When all
     * checks pass, both fields' errors are cleared by passing null and true is returned.
     */
    private fun checkCredentials(email: String, password: String): Boolean {

        when {
            TextUtils.isEmpty(email) -> {
                TextViewUtils.showError(
                        et_email,
                        application.resources.getString(R.string.msg_enter_email_address),
                        true
                )

                return false
            }


            !Utils.isValidEmail(email) -> {
                TextViewUtils.showError(
                        et_email,
                        application.resources.getString(R.string.msg_invalid_email),
                        true
                )

                return false
            }
            TextUtils.isEmpty(password) -> {
                TextViewUtils.showError(
                        et_password,
                        application.resources.getString(R.string.msg_enter_password),
                        true
                )

                return false
            }

            else -> {
                TextViewUtils.showError(et_password, null, true)
                TextViewUtils.showError(et_email, null, true)
                return true
            }
        }

    }


    /**
     * Builds the form fields for the login call; every value is a string, and fcm_id is added only
     * when Appconstants.fcmToken is non-null.
     */
    fun loginWithEmail(username: String, password: String) {
        progressBar.show()
        val requestParams = HashMap<String, String>()
        requestParams["email"] = username
        requestParams["password"] = password
        requestParams["identity"] = "email"
        requestParams["device_id"] = Utils.getDeviceId()
        requestParams["segment_id"] = Appconstants.segmentId
        Appconstants.fcmToken?.let { requestParams["fcm_id"] = it }
        requestParams["platform"] = "android"

        if (Utils.isNetworkAvailable(applicationContext)) {
            // login_type is written before the request is sent, so it stays "email" even if the
            // call then fails.
            PPSharedPreference.getInstance().getPreferences().edit().putString("login_type", "email").apply()
            requestLogin(requestParams)
        } else {

            // The bar shown at the start of this method is dismissed here because no request will
            // dismiss it.
            progressBar.dismiss()
            Utils.logEvent(screenName, "Login via Email", "No Internet")
            Toast.makeText(applicationContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show()

        }
    }


    /**
     * Shows the progress bar itself so it also works when called directly; the isFinishing check
     * avoids showing a dialog on an activity that is closing.
     */
    fun requestLogin(requestParams: HashMap<String, String>) {
        if (!isFinishing) {
            progressBar.show()
        }

        val readyAPI = PostApiClient.getApi().login(requestParams, "1.0.0")
        readyAPI.enqueue(object : RestCallBack<Login>() {
            override fun onSuccess(response: Response<Login>) {
                progressBar.dismiss()
                val loginResponse = response.body()
                if (loginResponse != null) {
                    // Compared with true, so only an explicit true takes this branch; the return
                    // leaves onSuccess, so nothing is saved and no screen is opened.
                    if (loginResponse.error == true) {
                        run {
                            Utils.showMessage(this@LoginActivity, loginResponse.error_messages[0])
                            return
                        }
                    }
                    // Success needs both a non-error reply and status_code 200; any other code is
                    // only reported to MoEngage, with no message to the user.
                    if (loginResponse.status_code == 200) {
                        Utils.logEvent(screenName, "Login via " + "email", "Success")
                        PPSharedPreference.getInstance().getPreferences().edit().putString("auth_token", loginResponse.data.token).apply()
                        PPSharedPreference.getInstance().preferences.edit().putBoolean("login_first_time", true).apply()
                        response.body()?.let {
                            if (it.data != null) {
                                // A reward in the reply sets HomeScreen's static pending values,
                                // which the next HomeScreen reads to offer the coins.
                                if (it.data.reward != null) {
                                    HomeScreen.hasPendingReward = true
                                    HomeScreen.pendingCoins =
                                            response.body()!!.data.reward.coins
                                }
                            }
                        }
                        // room_id is stored only when metaids exists and the room id is non-empty;
                        // otherwise any earlier stored value is left as it was.
                        if (loginResponse.data.metaids != null && !TextUtils.isEmpty(loginResponse.data.metaids.directline_room_id)) {
                            PPSharedPreference.getInstance().getPreferences().edit()
                                    .putString("room_id", loginResponse.data.metaids.directline_room_id).apply()

                        }
                        // User data is set first, then the mobile and email verification flags
                        // from the same customer object.
                        val singletonUserInfo = SingletonUserInfo.getInstance()
                        singletonUserInfo.setUserData(loginResponse.data.customer)
                        val singletonUserInfo1 = SingletonUserInfo.getInstance()

                        singletonUserInfo1.setMobileVerified(loginResponse.data.customer.mobile_verified)

                        val singletonUserInfo2 = SingletonUserInfo.getInstance()

                        singletonUserInfo2.setEmailVerified(loginResponse.data.customer.email_verified)

                        // Runs before HomeScreen starts, so the local tables already hold this
                        // account's likes, purchases and stickers.
                        saveLoginData(loginResponse.data)

                        val intent = Intent(this@LoginActivity, HomeScreen::class.java)
                        intent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)

                        // The user is identified in MoEngage before the login and account events
                        // are tracked.
                        MoEngageUtil.identifyUser(applicationContext)
                        MoEngageUtil.trackEmailLogin(
                                "Success",
                                ""
                        )

                        MoEngageUtil.trackDeactivateAccount(
                                applicationContext,
                                loginResponse.data.re_loggedin
                        )

                        FirebaseAnalyticsUtil.logLogin("email")

                        // Finishing removes the login screen, so back from HomeScreen does not
                        // return to it.
                        finish()
                    } else {
                        MoEngageUtil.trackEmailLogin(
                                "Failed",
                                "response status_code " + loginResponse.status_code
                        )
                    }
                } else {
                    MoEngageUtil.trackEmailLogin(
                            "Failed",
                            "response status_code response body null"
                    )
                    Utils.logEvent(screenName, "Login via " + "email", "Error : " + response.errorBody())
                    progressBar.dismiss()
                }
            }

            // Runs on a failed call: the message is tracked, logged and shown as a toast, and any
            // Facebook session is logged out; a failed logout is only printed so it cannot stop
            // the error handling.
            override fun onError(code: Int, msg: String) {
                MoEngageUtil.trackEmailLogin("Failed", msg)
                Utils.logEvent(screenName, "Login via " + "email", "Error : " + msg)
                progressBar.dismiss()
                Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
                try {
                    LoginManager.getInstance().logOut()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }


    /**
     * Stores the id lists as JSON text, for example a list of two ids becomes a single string such
     * as "[4,9]".
     */
    private fun saveLoginData(responseData: ResponseData) {
        val likes_content_ids_json =
                Gson().toJson(responseData.metaids.like_content_ids)
        val purchase_content_ids_json =
                Gson().toJson(responseData.metaids.purchase_content_ids)

        // Each table number is cleared before its insert, so rows left by an earlier account are
        // not kept beside this login's data.
        SqliteDBHandler.getInstance().clearTable(1)
        SqliteDBHandler.getInstance().clearTable(2)
        val likes = Likes()
        likes.like_content_ids = likes_content_ids_json
        SqliteDBHandler.getInstance().insert(1, likes)
        val purchases = Purchases()
        purchases.purchase_content_ids = purchase_content_ids_json
        SqliteDBHandler.getInstance().insert(2, purchases)


        // Sticker purchases follow the same clear-then-insert order as likes and purchases.
        SqliteDBHandler.getInstance().clearTable(14)

        val purchasedStickers = responseData.metaids.purchase_stickers

        SqliteDBHandler.getInstance().insert(
            14,
            Stickers(purchasedStickers)
        )


        // Runs only when coinsxp is present; the coin count is turned into a string, so 150
        // becomes "150".
        responseData.coinsxp?.let {
            SingletonUserInfo.getInstance().walletBalance = ""+it.coins
        }

    }
}

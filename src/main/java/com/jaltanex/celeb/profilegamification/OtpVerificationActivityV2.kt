/*
 * Runs the one-time-code step of login. It reads identity details from the launching intent, shows
 * where the code was sent, and lets the user verify a six-digit code or ask for a new one. A
 * 30-second countdown locks the resend link, and a text watcher enables the verify button only for
 * a full-length code. Before either network call, any pending referrer id is moved from shared
 * preferences into the request extras. A successful verification stores the token, flags, user
 * data, reward and meta ids locally, starts the home screen, logs analytics events and finishes
 * this screen.
 */
package com.jaltanex.celeb.profilegamification

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.jaltanex.celeb.R
import com.jaltanex.celeb.activity.HomeScreen
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.models.Login
import com.jaltanex.celeb.models.MobileVerify
import com.jaltanex.celeb.models.ResponseData
import com.jaltanex.celeb.models.sqlite.Likes
import com.jaltanex.celeb.models.sqlite.Purchases
import com.jaltanex.celeb.models.sqlite.Stickers
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.BranchUtil
import com.jaltanex.celeb.utils.FirebaseAnalyticsUtil
import com.jaltanex.celeb.utils.MoEngageUtil
import com.jaltanex.celeb.utils.SqliteDBHandler
import com.jaltanex.celeb.utils.Utils
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar
import com.google.gson.Gson
import com.mukesh.OtpView
import retrofit2.Response

class OtpVerificationActivityV2 : AppCompatActivity(), View.OnClickListener {
    private lateinit var btnVerify: Button
    private lateinit var ivBack: ImageView
    private lateinit var tvResend: TextView
    private lateinit var tvStaticText: TextView
    private lateinit var otpInput: OtpView
    private val TAG = "OtpVerActivity"
    private val referrerKey = "referrer_customer_id"
    private val className = OtpVerificationActivityV2::class.java.simpleName
    private var progressBar: CustomProgressBar? = null
    private lateinit var mContext: Context
    /**
     * Replaced in readExtras by the map from the intent's "data" extra. The keys read here are
     * identity, email, mobile_code, mobile and referrer_customer_id, and only the last is ever
     * written back.
     */
    private var extras = HashMap<String, String>()
    private var requestParams = HashMap<String, Any>()
    /**
     * Counts down 30000 ms and ticks every 1000 ms. While it runs the resend label is not
     * clickable and not underlined, and onFinish turns both back on.
     */
    private val resendTimer = object : CountDownTimer(30000, 1000) {
        override fun onFinish() {
            tvResend.isClickable = true
            tvResend.text = resources.getString(R.string.str_label_resend_otp)
            tvResend.paintFlags = tvResend.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        override fun onTick(millisUntilFinished: Long) {
            tvResend.isClickable = false
            // Whole seconds come from integer division, so 12500 ms left reads "Resend otp in 12
            // seconds".
            tvResend.text = "Resend otp in " + millisUntilFinished / 1000 + " seconds"
            tvResend.paintFlags =
                tvResend.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        }
    }


    /**
     * The order of these calls matters. Extras must be read before initViews, because
     * showOtpInfoText uses them. The watcher must exist before addOtpWatcher registers it, or a
     * null listener is added. The timer starts last because its callbacks write to tvResend, which
     * initViews assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification_v2)
        mContext = this
        readExtras()
        initViews()
        bindClickListeners()
        createTextWatcher()
        addOtpWatcher()
        restartTimer()
    }

    override fun onResume() {
        super.onResume()
        Utils.trackScreen(className)
    }

    private fun readExtras() {
        // The intent must carry a serializable string map under "data". The cast replaces the
        // empty default map.
        extras = intent.getSerializableExtra("data") as HashMap<String, String>
    }

    /**
     * The resend callback uses this accessor to restart the same timer instance that restartTimer
     * controls.
     */
    fun getCountDownTimer(): CountDownTimer {
        return resendTimer
    }

    fun getTag(): String {
        return TAG
    }

    private var otpTextWatcher: TextWatcher? = null

    /**
     * Cancelling first makes a restart begin again at the full 30 seconds, even while a countdown
     * is running.
     */
    private fun restartTimer() {
        resendTimer.cancel()
        resendTimer.start()
    }

    private fun addOtpWatcher() {
        otpInput.addTextChangedListener(otpTextWatcher)
    }

    private fun bindClickListeners() {
        ivBack.setOnClickListener(this)
        tvResend.setOnClickListener(this)
        btnVerify.setOnClickListener(this)
    }

    private fun createTextWatcher() {
        otpTextWatcher = object : TextWatcher {
            // Both callbacks re-check the length. onTextChanged runs after beforeTextChanged, so
            // its call on the new text decides the button's final state.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                toggleVerifyButton(s.trim())
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                toggleVerifyButton(s.trim())
            }

            override fun afterTextChanged(s: Editable?) {}
        }
    }

    private fun initViews() {
        ivBack = findViewById(R.id.iv_back)
        tvStaticText = findViewById(R.id.tv_email_text)
        otpInput = findViewById(R.id.otp_input)
        tvResend = findViewById(R.id.tv_resend)
        btnVerify = findViewById(R.id.btn_verify)
        btnVerify.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
        showOtpInfoText()
        progressBar = CustomProgressBar(this, "Loading..")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.tv_resend -> {
                // Clearing the input fires the watcher with empty text, which disables the verify
                // button until a new code is typed.
                otpInput.text?.clear()
                resendOtp()
            }
            R.id.btn_verify -> {
                verifyOtp()
            }
        }
    }

    private fun resendOtp() {
        // The loader is shown only while the activity is alive. The cancel calls in the callbacks
        // use a safe call, so they do nothing if progressBar is null.
        if (!isDestroyed && !isFinishing) {
            progressBar?.show()
        }

        val pref = PPSharedPreference.getInstance()!!
        val sharedPrefs = pref.getPreferences()!!
        // A stored referrer id is copied into extras and the preference is then blanked, so a
        // later read of "referrer_id" finds it empty. The copy in extras stays for the life of
        // this activity and goes out with every later request.
        val referCustomerId = sharedPrefs.getString("referrer_id", "")!!
        if (referCustomerId.isNotEmpty()) {
            extras[referrerKey] = referCustomerId
            val pref = PPSharedPreference.getInstance()!!
            val sharedPrefs = pref.getPreferences()!!
            val editor = sharedPrefs.edit()
            editor.putString("referrer_id", "")
            editor.apply()
        }

        val apiService = PostApiClient.getApi()
        // If no API client is available, no request is sent and the loader shown above stays up.
        if (apiService != null) {
            val singletonUserInfo: SingletonUserInfo = SingletonUserInfo.getInstance()
            apiService.requestOtp(singletonUserInfo.getAuthToken(), extras)
                ?.enqueue(object : RestCallBack<Login>() {
                    override fun onSuccess(response: Response<Login>?) {
                        progressBar?.cancel()
                        if (response != null) {
                            // Only an HTTP 200 whose body has error false restarts the countdown.
                            // Any other response restores the underlined resend label and toasts
                            // the first error message from the body. A null response only hides
                            // the loader.
                            if (response.code() == 200 && !response.body()?.error!!) {
                                getCountDownTimer().cancel()
                                getCountDownTimer().start()
                            } else {
                                tvResend.text =
                                    resources.getString(R.string.str_label_resend_otp)
                                tvResend.paintFlags =
                                    tvResend.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                                Toast.makeText(
                                    mContext,
                                    response.body()!!.error_messages[0],
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    override fun onError(statusCode: Int, message: String?) {
                        progressBar?.cancel()
                        // Errors are logged under this activity's tag and also shown to the user
                        // as a toast.
                        Log.e(getTag(), message)
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showOtpInfoText() {
        // Any identity other than "email", including a missing one, takes the mobile wording.
        // There, mobile_code and mobile are joined with no space between them.
        if (extras["identity"].equals("email")) {
            tvStaticText.text =
                resources.getString(R.string.activity_otp_text_otp_info1) + " " +
                        extras["identity"] + " " + extras["email"] + " " +
                        resources.getString(R.string.activity_otp_text_otp_info2)
        } else {
            tvStaticText.text =
                resources.getString(R.string.activity_otp_text_otp_info1) + " " +
                        extras["identity"] + " " + extras["mobile_code"] + extras["mobile"] + " " +
                        resources.getString(R.string.activity_otp_text_otp_info2)
        }
    }

    /**
     * Example: "12345" leaves the button grey and disabled, and "123456" switches it to the
     * tertiary background and enables it.
     */
    private fun toggleVerifyButton(inputText: CharSequence) {
        // the button is enabled only for a complete six digit code
        if (inputText.isNotEmpty() && inputText.length == 6) {
            btnVerify.isClickable = true;
            btnVerify.isFocusable = true;
            btnVerify.isEnabled = true
            btnVerify.setBackgroundResource(R.drawable.bg_tertiarycolor_solid_corner_8dp)
        } else {
            btnVerify.isClickable = false
            btnVerify.isFocusable = false
            btnVerify.isEnabled = false
            btnVerify.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
        }
    }

    private fun verifyOtp() {
        if (!isDestroyed && !isFinishing) {
            progressBar?.show()
        }

        val pref = PPSharedPreference.getInstance()!!
        val sharedPrefs = pref.getPreferences()!!
        val referCustomerId = sharedPrefs.getString("referrer_id", "")!!
        // This is the same referrer hand-off as in resendOtp. Whichever call runs first consumes
        // the preference.
        if (referCustomerId.isNotEmpty()) {
            extras[referrerKey] = referCustomerId
            val pref = PPSharedPreference.getInstance()!!
            val sharedPrefs = pref.getPreferences()!!
            val editor = sharedPrefs.edit()
            editor.putString("referrer_id", "")
            editor.apply()
        }

        var mobileVerify: MobileVerify
        // Only identity "mobile" builds the phone form with code and number. Every other value
        // sends the email form.
        if (extras["identity"].equals("mobile")) {
            mobileVerify = MobileVerify(
                "mobile", extras["mobile_code"],  extras["mobile"], "login",
                otpInput.text.toString().toInt()
            )
        } else {
            mobileVerify = MobileVerify("email", extras["email"], "login", otpInput.text.toString().toInt())
        }
        // This stays null when no referrer was ever stored for this activity.
        mobileVerify.referrer_customer_id = extras[referrerKey]

        val apiService = PostApiClient.getApi()
        val singletonUserInfo: SingletonUserInfo = SingletonUserInfo.getInstance()
        apiService.verifyLoginOtp(singletonUserInfo.getAuthToken(), mobileVerify)
            .enqueue(object : RestCallBack<Login>() {
                override fun onSuccess(response: Response<Login>?) {
                    progressBar!!.dismiss()
                    if (response!!.body() != null) {
                        // A body flagged as an error shows its first message and leaves the user
                        // on this screen. The success path runs only when status_code is also 200.
                        if (response.body()!!.error) {
                            Utils.showMessage(
                                this@OtpVerificationActivityV2,
                                response.body()!!.error_messages[0])
                        } else if (response.body()!!.status_code == 200) {
                            Utils.logEvent(
                                className,
                                "Login via " + "OTP", "Success"
                            )
                            // The returned token is saved under "auth_token" and login_first_time
                            // is set to true before any other step of the success path.
                            val pref: PPSharedPreference = PPSharedPreference.getInstance()
                            val sharedPrefs = pref.getPreferences()
                            sharedPrefs.edit().putString(
                                "auth_token",
                                response.body()!!.data.token
                            )
                                .apply()
                            val pref2: PPSharedPreference = PPSharedPreference.getInstance()
                            val sharedPrefs2 = pref2.getPreferences()
                            sharedPrefs2.edit().putBoolean("login_first_time", true)
                                .apply()
                            // Any reward from the response is placed in HomeScreen.pendingReward
                            // before HomeScreen is started below.
                            if (response.body() != null && response.body()!!.data != null && response.body()!!.data.reward != null ) {
                                HomeScreen.pendingReward = response.body()!!.data.reward
                            }
                            with(SingletonUserInfo.getInstance()) {
                                setUserData(response.body()!!.data.customer)
                            }

                            // saveMetaIds replaces the locally cached likes, purchases and
                            // stickers with the lists from this login.
                            saveMetaIds(response.body()!!.data)

                            // The room id is written only when it is non-empty, so otherwise any
                            // value already stored under "room_id" is kept.
                            if(response.body()!!.data.metaids != null && !TextUtils.isEmpty(response.body()!!.data.metaids.directline_room_id)) {
                                val pref: PPSharedPreference = PPSharedPreference.getInstance()
                                val sharedPrefs = pref.getPreferences()
                                sharedPrefs.edit().putString(
                                    "room_id",
                                    response.body()!!.data.metaids.directline_room_id
                                )
                                    .apply()
                            }

                            val intent = Intent(this@OtpVerificationActivityV2, HomeScreen::class.java)
                            // With CLEAR_TOP, an existing HomeScreen in the task has the
                            // activities above it removed. The finish call at the end of this
                            // block closes this screen as well.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                            MoEngageUtil.identifyUser(applicationContext)
                            // The new_user flag decides whether the event is recorded as a signup
                            // or as a login.
                            if (response.body()!!.data.new_user) {
                                MoEngageUtil.trackMobileSignup("Success", "")
                            } else {
                                MoEngageUtil.trackMobileLogin("Success", "")
                            }
                            BranchUtil.getInstance().setUserIdentity(response.body()!!.data.customer._id)
                            BranchUtil.getInstance()
                                .logLoginEvent(applicationContext, "Login", "OTP")
                            MoEngageUtil.trackDeactivateAccount(applicationContext, response.body()!!.data.re_loggedin)
                            FirebaseAnalyticsUtil.logLogin("OTP")
                            // Analytics events are sent after the home screen is started but
                            // before this activity finishes.
                            finish()
                        } else {
                            // A body with no error flag but a status other than 200 is only
                            // tracked. No message is shown, and the loader was already dismissed
                            // above.
                            MoEngageUtil.trackMobileLogin(
                                "Failed",
                                "response status_code " + response.body()!!.status_code
                            )
                        }
                    } else {
                        // A null body is tracked and the raw response is logged, and the user
                        // stays on this screen.
                        MoEngageUtil.trackMobileLogin(
                            "Failed",
                            "response status_code response body null"
                        )
                        Utils.logEvent(
                            className,
                            "Login via " + "OTP", "Error : " + response.raw()
                        )
                        progressBar!!.dismiss()
                    }
                }

                // Transport or server failures are logged and toasted with the message text. The
                // "" prefix makes the toast show "null" when there is no message.
                override fun onError(statusCode: Int, message: String?) {
                    progressBar!!.dismiss()
                    Utils.logEvent(
                        "Email Verify PopUp Screen",
                        "Send Email Otp API : " + message,
                        "Failed"
                    )
                    MoEngageUtil.trackApiCall(
                        "sendEmailOtpToUser", "Failed",
                        message.toString()
                    )
                    Toast.makeText(this@OtpVerificationActivityV2, "" + message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Each table is cleared before its insert, so it ends up holding one row built from this
     * response. The table numbers follow the mapping in the comment below.
     */
    private fun saveMetaIds(data : ResponseData) {
        val gson = Gson()
        // The content-id lists are stored as JSON strings made by Gson, not as separate rows.
        val likeContentIds =  gson.toJson(data.metaids.like_content_ids)
        val purchaseContentIds = gson.toJson(data.metaids.purchase_content_ids)

        // meta types: 1 = likes, 2 = purchases, 14 = stickers
        SqliteDBHandler.getInstance().clearTable(1)
        SqliteDBHandler.getInstance().clearTable(2)

        val likesObj = Likes()
        likesObj.like_content_ids = likeContentIds
        SqliteDBHandler.getInstance().insert(1, likesObj)

        val purchasesObj = Purchases()
        purchasesObj.purchase_content_ids = purchaseContentIds
        SqliteDBHandler.getInstance().insert(2, purchasesObj)

        // Stickers table 14 is cleared and filled the same way, but the Stickers object takes the
        // purchased sticker list directly.
        SqliteDBHandler.getInstance().clearTable(14)
        val purchaseStickersObj = Stickers(data.metaids.purchase_stickers)
        SqliteDBHandler.getInstance().insert(14, purchaseStickersObj)

        // The wallet balance is updated only when the response includes coinsxp, and is passed as
        // a string built from the coin count.
        if (data.coinsxp != null) {
            SingletonUserInfo.getInstance().setWalletBalance("" + data.coinsxp.coins)
        }
    }
}

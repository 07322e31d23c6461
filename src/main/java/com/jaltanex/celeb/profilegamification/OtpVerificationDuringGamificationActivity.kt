/*
 * Runs a two-step check of an email address or mobile number handed in through the intent's "data"
 * map: request an OTP for the entered value, then verify the code the user types. onCreate reads
 * the map, binds views, opens the email or phone page based on its "type" entry, and then attaches
 * listeners. Each text change goes through validateInput, which checks the text against the rule
 * for the current pageState and turns the shared verify button on or off. That button calls
 * requestOtp from an entry page; on success, the page switches to VERIFY_OTP and a 30-second
 * resend countdown starts. From the OTP page the button calls verifyOtp, which on success marks
 * the user as verified in SingletonUserInfo and finishes with RESULT_OK.
 */
package com.jaltanex.celeb.profilegamification

import android.app.Activity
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.jaltanex.celeb.R
import com.jaltanex.celeb.activity.RazrActivity
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.interfaces.ClickItemPosition
import com.jaltanex.celeb.models.Login
import com.jaltanex.celeb.models.MobileVerify
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.CountryCustomDialog
import com.jaltanex.celeb.utils.MoEngageUtil
import com.jaltanex.celeb.utils.Utils
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar
import com.mukesh.OtpView

import retrofit2.Response

/**
 * Keeps all flow state in fields: pageState chooses the validation rule and the button's action,
 * countryCode chooses the phone rule, and otpParams carries the last OTP request so a resend can
 * repeat it.
 */
class OtpVerificationDuringGamificationActivity: RazrActivity() {
    lateinit var backIcon: ImageView
    lateinit var titleView: TextView
    lateinit var messageView: TextView
    lateinit var emailInput: EditText
    lateinit var phoneLayout: LinearLayout
    lateinit var phoneCodeView: TextView
    lateinit var phoneInput: EditText
    lateinit var errorView: TextView
    lateinit var otpInput: OtpView
    lateinit var resendView: TextView
    lateinit var verifyButton: Button
    private var progressBar: CustomProgressBar? = null
    val TAG: String = "OtpVerifyGamification"
    /**
     * Used as the screen name passed to Utils.trackScreen and as the log tag when verification
     * succeeds.
     */
    private val className: String = OtpVerificationDuringGamificationActivity::class.java.simpleName
    private lateinit var activityContext : Context
    private lateinit var countryDialog: CountryCustomDialog
    /**
     * Starts as "+91" and is replaced by the country dialog. Only an exact "+91" selects the
     * 10-digit phone rule in validateInput.
     */
    private var countryCode = "+91"
    /**
     * Replaced by the intent's "data" map. The keys read are "type", "value", "email" and
     * "mobile".
     */
    private var extras: HashMap<String, String> = HashMap()
    /**
     * Set only by showPage. Because validateInput reads it, calling validateInput before the first
     * showPage throws UninitializedPropertyAccessException; this is why onCreate calls showPage
     * before setupListeners.
     */
    private lateinit var pageState: PAGE_STATE
    /**
     * Assigned in requestOtp and reused as-is by resendOtp. A resend therefore needs an earlier
     * requestOtp call, and it repeats that request's trimmed value and country code.
     */
    private lateinit var otpParams: HashMap<String, String>
    enum class PAGE_STATE {
        ENTER_EMAIL,
        ENTER_PHONE_NUMBER,
        VERIFY_OTP
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification_during_gamification)
        activityContext = this
        readIntentExtras()
        bindViews()
        // Only the exact string "email" opens the email page; any other type, or a missing one,
        // opens the phone page.
        if (extras["type"] == "email") {
            showPage(PAGE_STATE.ENTER_EMAIL)
        } else {
            showPage(PAGE_STATE.ENTER_PHONE_NUMBER)
        }
        setupListeners()
    }
    override fun onResume() {
        super.onResume()
        Utils.trackScreen(className)
    }

    override fun onStop() {
        super.onStop()
        Utils.onActivityStop(this)
    }

    /**
     * Each call returns a new watcher. The watcher validates against whatever page is current, not
     * the page that was showing when it was attached.
     */
    private fun createTextWatcher(): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            // Nothing to do
        }

        override fun onTextChanged(input: CharSequence?, start: Int, before: Int, count: Int) {
            validateInput(input.toString())
        }

        override fun afterTextChanged(editable: Editable?) {
            // Nothing to do
        }
    }
    /**
     * If the "data" extra is missing, casting null to the non-null HashMap type throws, so the
     * activity can't start without it.
     */
    private fun readIntentExtras() {
        @Suppress("UNCHECKED_CAST")
        extras = (intent.getSerializableExtra("data") as HashMap<String, String>)
    }

    private fun bindViews() {
        backIcon = findViewById(R.id.iv_back)
        titleView = findViewById(R.id.tv_title)
        messageView = findViewById(R.id.tv_message)
        emailInput = findViewById(R.id.et_email)
        phoneLayout = findViewById(R.id.ll_phone_num)
        phoneCodeView = findViewById(R.id.tv_phone_code)
        phoneInput = findViewById(R.id.et_phone_num)
        errorView = findViewById(R.id.tv_error)
        otpInput = findViewById(R.id.otp_input)
        resendView = findViewById(R.id.tv_resend)
        verifyButton = findViewById(R.id.btn_submit)
        // The button starts with the grey style; validateInput later sets both its enabled state
        // and its style.
        verifyButton.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
        progressBar = CustomProgressBar(this, "Loading..")
    }
    /**
     * Builds the country dialog from Utils.getCountryList. If the list is empty, no dialog is
     * shown and only an analytics label is recorded.
     */
    private fun showCountryDialog() {
        // get the country array
        val countryArray = Utils.getCountryList(applicationContext)
        if (countryArray.size > 0) {
            // create country dialog
            countryDialog = CountryCustomDialog(this, countryArray, object : ClickItemPosition {
                override fun onItemClick2(position: Int, type: Int, item: Any) {
                    @Suppress("UNCHECKED_CAST")
                    val clickedItemArr: Array<String> = item as Array<String>
                    // Element 1 of the picked row is used as the dialling code without its plus
                    // sign; for example, "44" becomes "+44".
                    val code = "+" + clickedItemArr[1]
                    countryCode = code
                    phoneCodeView.text = countryCode
                    countryDialog.dismiss()
                    val number = phoneInput.text.toString()
                    // Revalidates the number already typed, because switching between +91 and any
                    // other code changes the allowed length.
                    validateInput(number)
                }
            })
            // The dialog can't be cancelled, so it closes only when a country is picked.
            countryDialog.setCancelable(false)
            countryDialog.show()
            MoEngageUtil.trackUiClickedLabel(TAG, "Clicked Country Code Label")
        } else {
            MoEngageUtil.trackUiClickedLabel(TAG, "Country Code Size 0")
        }
    }
    /**
     * Sets clickable, focusable and enabled together, and pairs each state with its own
     * background, so appearance and behaviour always match.
     */
    private fun setVerifyButtonEnabled(isEnabled: Boolean) {
        verifyButton.isClickable = isEnabled
        verifyButton.isFocusable = isEnabled
        verifyButton.isEnabled = isEnabled
        if (isEnabled) {
            verifyButton.setBackgroundResource(R.drawable.bg_tertiarycolor_solid_corner_8dp)
        } else {
            verifyButton.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
        }
    }
    private fun showPage(pageState: PAGE_STATE) {
        // Stored first, so the validateInput calls below apply the rule for the new page.
        this.pageState = pageState
        when (pageState) {
            PAGE_STATE.ENTER_EMAIL -> {
                titleView.text = "EMAIL VERIFICATION"
                messageView.text = "Enter your email ID below"
                emailInput.visibility = View.VISIBLE
                val email = extras["value"]
                emailInput.setText(email)
                // The !! throws if the map has no "value" entry. Validating the prefilled text
                // here sets the button state before any typing.
                validateInput(email!!)
                verifyButton.text = "GET OTP"
            }
            PAGE_STATE.ENTER_PHONE_NUMBER -> {
                titleView.text = "MOBILE VERIFICATION"
                messageView.text = "Enter your mobile number below"
                phoneLayout.visibility = View.VISIBLE
                val phoneNumber = extras["value"]
                phoneInput.setText(phoneNumber)
                validateInput(phoneNumber!!)
                verifyButton.text = "GET OTP"
            }
            // Hides the entry fields but keeps their text, which the OTP message, submitOtp and
            // the verifyOtp result still read.
            PAGE_STATE.VERIFY_OTP -> {
                val message: String
                if (extras["type"] == "email") {
                    val email = emailInput.text.toString()
                    message = "OTP sent to $email. Kindly enter it below"
                } else {
                    val phoneNumber = phoneInput.text.toString()
                    message = "OTP sent to $phoneNumber. Kindly enter it below"
                }
                messageView.text = message
                emailInput.visibility = View.GONE
                phoneLayout.visibility = View.GONE
                otpInput.visibility = View.VISIBLE
                resendView.visibility = View.VISIBLE
                val otp = otpInput.text.toString()
                // With an empty OTP field this normally turns the button off until a valid code is
                // typed.
                validateInput(otp)
                verifyButton.text = "SUBMIT"
            }
        }
    }
    /**
     * Chooses the rule by pageState. The email and phone pages show an error text when input
     * fails; the OTP page only turns the button on or off.
     */
    private fun validateInput(input: String) {
        when (pageState) {
            PAGE_STATE.ENTER_EMAIL -> {
                if (Utils.isValidEmail(input)) {
                    errorView.visibility = View.GONE
                    setVerifyButtonEnabled(true)
                } else {
                    errorView.visibility = View.VISIBLE
                    setVerifyButtonEnabled(false)
                    // An empty field gets a prompt; non-empty text that fails the check gets the
                    // invalid message.
                    errorView.text = if (TextUtils.isEmpty(input)) {
                        "Please enter your email ID"
                    } else {
                        "Email you entered is invalid"
                    }
                }
            }
            PAGE_STATE.ENTER_PHONE_NUMBER -> {
                val isPhoneNumInvalid: Boolean
                // Regex.matches must cover the whole string, so only a countryCode of exactly
                // "+91" takes this branch.
                if (Regex("\\+91").matches(countryCode)) {
                    // Requires exactly ten digits and nothing else: "9876543210" passes, while
                    // "98765 43210" and a nine-digit number fail.
                    isPhoneNumInvalid = !Regex("((\\d){10})").matches(input)
                } else {
                    // For other codes, any run of 7 to 15 digits passes: "1234567" is accepted,
                    // and a 16-digit string is rejected.
                    isPhoneNumInvalid = !Regex("((\\d){7,15})").matches(input)
                }
                if (isPhoneNumInvalid) {
                    errorView.visibility = View.VISIBLE
                    setVerifyButtonEnabled(false)
                    errorView.text = when {
                        TextUtils.isEmpty(input) -> {
                            "Please enter your mobile number"
                        }
                        Regex("\\+91").matches(countryCode) -> {
                            "Mobile number should be 10 digits long"
                        }
                        else -> {
                            "Mobile number should be at least 7 digits long"
                        }
                    }
                } else {
                    errorView.visibility = View.GONE
                    setVerifyButtonEnabled(true)
                }
            }
            else -> {
                errorView.visibility = View.GONE
                if (Utils.isValidOtp(input)) {
                    setVerifyButtonEnabled(true)
                } else {
                    setVerifyButtonEnabled(false)
                }
            }
        }
    }
    /**
     * Counts down 30 seconds in 1-second ticks. It is created with the activity but runs only
     * after start.
     */
    val resendTimer = object : CountDownTimer(30000L, 1000L) {
        override fun onFinish() {
            resendView.isClickable = true
            resendView.text = resources.getString(R.string.str_label_resend_otp)
            resendView.paintFlags =  resendView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        override fun onTick(millisUntilFinished: Long) {
            resendView.isClickable = false
            // Integer division rounds down, so 29,400 ms remaining shows "29 seconds".
            resendView.text =  "Resend otp in " + millisUntilFinished / 1000 + " seconds"
            // Removes the underline during the countdown; onFinish puts it back and makes the
            // label clickable again.
            resendView.paintFlags = resendView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        }
    }
    /**
     * Cancelling first makes each restart begin again at the full 30 seconds.
     */
    fun restartResendTimer() {
        resendTimer.cancel()
        resendTimer.start()
    }

    /**
     * Sends the saved otpParams again. If getApi returns null, nothing is sent.
     */
    private fun resendOtp() {
        if (!isDestroyed && !isFinishing) {
            progressBar?.show()
        }
        val api = PostApiClient.getApi() ?: return
        api.requestOtp(SingletonUserInfo.getInstance().authToken, otpParams)?.enqueue(object : RestCallBack<Login>() {
            override fun onError(i: Int, s: String?) {
                progressBar?.cancel()
                Log.e(TAG, s)
                Toast.makeText(activityContext, s, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(response: Response<Login>?) {
                progressBar?.cancel()
                if (response == null) {
                    return
                }
                // Counts as success only when the HTTP code is 200 and the body's error flag is
                // false. In that case the countdown restarts; otherwise the label is reset and the
                // first server message is shown.
                if (response.code() == 200 && !response.body()?.error!!) {
                    resendTimer.cancel()
                    resendTimer.start()
                } else {
                    resendView.text = resources.getString(R.string.str_label_resend_otp)
                    resendView.paintFlags =  resendView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        Toast.makeText(
                            activityContext,
                            response.body()!!.error_messages[0],
                            Toast.LENGTH_SHORT
                        ).show()
                }
            }
        })
    }

    private fun setupListeners() {
        backIcon.setOnClickListener {
            onBackPressed()
        }
        emailInput.addTextChangedListener(createTextWatcher())
        phoneInput.addTextChangedListener(createTextWatcher())
        otpInput.addTextChangedListener(createTextWatcher())
        phoneCodeView.setOnClickListener { showCountryDialog() }
        // Clears the OTP before the double-click check, so even an ignored tap empties the field.
        // Clearing fires the watcher, which turns the button off.
        resendView.setOnClickListener {
            otpInput.text?.clear()
            if (Utils.isDoubleClick()) return@setOnClickListener
            resendOtp()
        }
        // The same button is used on every page: it submits the OTP on VERIFY_OTP and requests one
        // on the entry pages.
        verifyButton.setOnClickListener {
            if (Utils.isDoubleClick()) return@setOnClickListener
            if (pageState == PAGE_STATE.VERIFY_OTP) {
                submitOtp()
            } else {
                buildOtpParams()
            }
        }
    }

    /**
     * Builds the body for the current type. The email form takes four arguments, and the mobile
     * form also passes countryCode.
     */
    private fun submitOtp() {
        val body = if (extras["type"] == "email") {
            MobileVerify(
                "email",
                emailInput.text.toString(),
                "verify",
                otpInput.text.toString().toInt(),
            )
        } else {
            MobileVerify(
                "mobile",
                countryCode,
                phoneInput.text.toString(),
                "verify",
                otpInput.text.toString().toInt(),
            )
        }
        verifyOtp(body)
    }
    /**
     * Both branches send the trimmed value with identity and activity "verify"; the mobile branch
     * also adds mobile_code.
     */
    private fun buildOtpParams() {
        val params: HashMap<String, String>
        if (extras["type"] == "email") {
            params = HashMap()
            params["email"] = getTrimmedText(emailInput.text.toString())
            params["identity"] = "email"
            params["activity"] = "verify"
            requestOtp(params)
        } else {
            params = HashMap()
            params["mobile"] = getTrimmedText(phoneInput.text.toString())
            params["identity"] = "mobile"
            params["mobile_code"] = countryCode
            params["activity"] = "verify"
            requestOtp(params)
        }
    }
    private fun getTrimmedText(string: String?): String {
        // Removes characters at or below a space from both ends, which covers spaces, tabs and
        // newlines. A null argument becomes the text "null".
        return string.toString().trim { it <= ' ' }
    }
    /**
     * Sends the code with the user's auth token. Errors are logged and tracked under the
     * "send"+type+"OtpToUser" event, and the user sees a toast.
     */
    private fun verifyOtp(body: MobileVerify) {
        val type = extras["type"]
        if (!isDestroyed && !isFinishing) {
            progressBar?.show()
        }
        val apiClient = PostApiClient.getApi()
        val call = apiClient.verifyOtp(SingletonUserInfo.getInstance().authToken, body)
        call.enqueue(object : RestCallBack<Login>() {
            override fun onError(i: Int, s: String?) {
                progressBar!!.dismiss()
                Utils.logEvent(TAG, "Send " + type + " Otp API : " + s, "Failed")
                MoEngageUtil.trackApiCall("send" + type + "OtpToUser", "Failed", s.toString())
                Toast.makeText(activityContext, "" + s, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(response: Response<Login>?) {
                progressBar!!.dismiss()
                // A null response or a null body leads to the generic something-went-wrong toast.
                if (response?.body() != null) {
                    val loginResponse = response.body()!!
                    if (loginResponse.error) {
                        Utils.logEvent(TAG, "Send " + type + " Otp API", "Failed error true ")
                        MoEngageUtil.trackApiCall("send" + type + "OtpToUser", "Failed", "error true")
                        Utils.showToast(
                            activityContext,
                            loginResponse.error_messages[0]
                        )
                    } else {
                        Utils.logEvent(className, "Verify OTP", "Success")
                        // Sets the verified flag in the singleton and stores the map's "email" or
                        // "mobile" entry, not the text currently in the field.
                        if (type.equals("email")) {
                            SingletonUserInfo.getInstance().isEmailVerified = true
                            SingletonUserInfo.getInstance().setVerifiedEmail(extras["email"])
                        } else {
                            SingletonUserInfo.getInstance().isMobileVerified = true
                            SingletonUserInfo.getInstance().setVerifiedMobile(extras["mobile"])
                        }
                        val result = Intent()
                        result.putExtra("type", type)
                        if (type == "email") {
                            result.putExtra("value", emailInput.text.toString())
                        } else {
                            result.putExtra("mobile_code", countryCode)
                            result.putExtra("value", phoneInput.text.toString())
                        }
                        // The caller receives "type" and the typed "value", plus "mobile_code" for
                        // phone numbers, before the activity closes.
                        setResult(Activity.RESULT_OK, result)
                        finish()
                    }
                } else {
                    Toast.makeText(activityContext, resources.getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show()
                    Utils.logEvent(TAG, "Send " + type + " Otp API", "Failed body null")
                    MoEngageUtil.trackApiCall("send" + type + "OtpToUser", "Failed", "body null")
                }
            }

        })
    }
    private fun requestOtp(params: HashMap<String, String>) {
        // Saved before the call, so a later resend repeats exactly these parameters.
        otpParams = params
        val type = extras["type"]
        if (!isDestroyed && !isFinishing) {
            progressBar?.show()
        }
        val api = PostApiClient.getApi()
        val call =
            api.requestOtp(SingletonUserInfo.getInstance().authToken, params)
        call.enqueue(object : RestCallBack<Login>() {
            override fun onError(i: Int, s: String) {
                progressBar!!.dismiss()
                Utils.logEvent(TAG, "Send " + type + " Otp API : " + s, "Failed")
                MoEngageUtil.trackApiCall("send" + type + "OtpToUser", "Failed", s)
                Utils.showMessage(activityContext as Activity, "" + s)
            }

            override fun onSuccess(response: Response<Login>) {
                progressBar!!.dismiss()
                if (response.body() != null) {
                    if (response.body()!!.error) {
                        // Shows the first server message, or the generic string if that entry is
                        // null.
                        Utils.showMessage(
                            activityContext as Activity,
                            if (response.body()!!.error_messages[0] != null) response.body()!!.error_messages[0] else applicationContext.resources.getString(
                                R.string.txt_something_wrong
                            )
                        )
                        Utils.logEvent(TAG, "Send $type Otp API", "Failed error true ")
                        MoEngageUtil.trackApiCall("send" + type + "OtpToUser", "Failed", "error true")
                    } else {
                        // The page switch happens first so that the timer's first tick writes its
                        // countdown into the resend label that has just been made visible.
                        showPage(PAGE_STATE.VERIFY_OTP)
                        restartResendTimer()
                        Utils.logEvent(TAG, "Send $type Otp API ", "Success")
                        MoEngageUtil.trackApiCall("send" + type + "OtpToUser", "Success", "No Error")
                    }
                } else {
                    Utils.showMessage(
                        activityContext as Activity,
                        applicationContext.resources.getString(R.string.txt_something_wrong)
                    )
                    Utils.logEvent(TAG, "Send " + type + " Otp API", "Failed body null")
                    MoEngageUtil.trackApiCall("send" + type + "OtpToUser", "Failed", "body null")
                }
            }
        })
    }
}

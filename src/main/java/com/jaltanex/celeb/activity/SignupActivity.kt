/*
 * Runs the email sign-up screen. On creation it styles and wires the form, starts a background
 * request that stores the artist config in SingletonUserInfo, and turns two phrases of the terms
 * text into links. A submit tap runs submitRegistration, which validates the form and builds the
 * field map that postRegistration sends. On status 201, a success dialog whose button opens
 * LoginActivity and finishes this screen is shown, and verification flags and analytics are
 * recorded. The lazily built progressBar is shown only by postRegistration and dismissed by both
 * network callbacks.
 */
package com.jaltanex.celeb.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.jaltanex.celeb.R
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.models.Login
import com.jaltanex.celeb.retrofit.ApiClient
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.FirebaseAnalyticsUtil
import com.jaltanex.celeb.utils.MoEngageUtil
import com.jaltanex.celeb.utils.TextViewUtils
import com.jaltanex.celeb.utils.Utils

import com.jaltanex.celeb.widget.progressbar.CustomProgressBar

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_signup.*

import retrofit2.Response

class SignupActivity : RazrActivity() {

    /**
     * Serves as the log tag and as the category argument of every Utils.logEvent call here.
     */
    val screenName = "Sign up screen"
    /**
     * Passed only to the sign-up analytics event; the form's "identity" field repeats the same
     * value as a literal.
     */
    val identityKey = "email"

    /**
     * Built on first use, when the activity is already attached, and then reused for every
     * request.
     */
    val progressBar by lazy { CustomProgressBar(this, "") }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        // Masks typed characters; the raw text is still read for validation and sending.
        et_password.transformationMethod = PasswordTransformationMethod()
        // Sets the font in code on the checkboxes and input layouts so they match the rest of the
        // screen.
        cb_18yrs.typeface = ResourcesCompat.getFont(this, R.font.nunito)
        cb_receive_updates.typeface = ResourcesCompat.getFont(this, R.font.nunito)
        ti_email.typeface = ResourcesCompat.getFont(this, R.font.nunito)
        ti_password.typeface = ResourcesCompat.getFont(this, R.font.nunito)
        ti_name.typeface = ResourcesCompat.getFont(this, R.font.nunito)
        Utils.setupStatusBar(this)
        iv_back.setOnClickListener { onBackPressed() }
        tv_switch.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }

        bt_verify_email.setOnClickListener { submitRegistration() }

        // The config request runs asynchronously and nothing here waits for it; the terms links
        // must be set up after setContentView because they read tv_terms.
        fetchArtistConfig()
        setupTermsAndPrivacy()
    }
    /**
     * Requests artist config with a fixed id, the platform "android" and a version string. The
     * config is stored only when the body exists, its status_code is 200, and data and
     * artistconfig are both non-null; each failed check logs which one failed, and an error only
     * logs.
     */
    fun fetchArtistConfig(){
        var randomID = "5fa8f4c36338907a362481b2"
        var CURRENT_VERSION_CODE = "1.0.0"
        ApiClient.getApi().getArtistConfig(
                randomID,
                "android",
                CURRENT_VERSION_CODE
        ).enqueue(object :RestCallBack<Login>(){
            override fun onSuccess(response: Response<Login>) {
                // This log reads the body safely, so a null body reaches the guarded branch below.
                Log.d(screenName, "" + response.body()?.data)
                progressBar.dismiss()
                if (response.body() != null) {
                    // This status_code is a field of the response body, checked separately from
                    // the HTTP result.
                    if (response.body()!!.status_code == 200) {
                        if (response.body()!!.data != null) {
                            if (response.body()!!.data.artistconfig != null) {
                                Log.d(screenName, "onResponseSuccess: created_at -> "+response.body()!!.data.artistconfig.created_at)

                                // Stored on the shared singleton so other screens can read it
                                // later.
                                SingletonUserInfo.getInstance().artistConfig =response.body()!!.data.artistconfig

                            } else {
                                Log.d(screenName, "artistconfig is NULL")
                            }
                        } else {
                            Log.d(screenName, "data is NULL")
                        }
                    } else {
                        Log.d(screenName, "Response code is NOT 200")
                    }
                }


            }

            override fun onError(errorCode: Int, errorResponse: String) {
                Log.d(screenName, "Error: $errorResponse")

            }

        })
    }

    /**
     * Checks connectivity, then name, email, password, terms and age in that order. The first
     * failing check shows its message and returns, so the user sees one error at a time and no
     * request is sent.
     */
    private fun submitRegistration() {

        if (!Utils.isNetworkAvailable(application)) {
            Utils.logEvent(screenName, "Register via Email", "No Internet")
            Utils.showAlertDialog(this, getString(R.string.str_info),getString(R.string.str_network_not_available), true)
            return
        }


        // The predicate strips every character up to and including space from both ends; name and
        // password are not trimmed, so "abc123 " later fails the password pattern.
        val email = et_email.text.toString().trim { it <= ' ' }
        val name = et_name.text.toString()
        val password = et_password.text.toString()
        if (TextUtils.isEmpty(name)) {
            TextViewUtils.showError(et_name, "Full Name cannot be empty", true)
            return
        }
        // Requires at least four characters: "Anna" passes, "Ann" shows this error.
        if (name.length <= 3) {
            TextViewUtils.showError(et_name, "Full Name is too short.", true)
            return
        }
        // matches() needs the whole name to fit the pattern, which allows only letters, digits,
        // dots, question marks and spaces.
        if (!Regex("^[a-zA-Z0-9.? ]*").matches(name)) {
            TextViewUtils.showError(et_name, "Invalid Full Name", true)
            return
        }
        if (!Utils.isValidEmail(email)) {
            TextViewUtils.showError(et_email, "Please enter a valid email address", true)
            return
        }
        // Lookaheads require a digit, a letter and no whitespace, with 6 to 20 characters overall:
        // "abc123" passes, "abcdef" fails with no digit, "abc 123" fails with a space.
        if (!Regex("((?=.*\\d)(?=.*[A-Za-z])(?=\\S+$).{6,20})").matches(password)) {
            TextViewUtils.showError(et_password, getString(R.string.str_demo_password), true)
            return
        }
        // Terms acceptance is checked before the age box, so with both unchecked only the terms
        // toast appears.
        if(!cb_terms.isChecked){
            Toast.makeText(
                    applicationContext,
                    "Please agree to the terms and conditions in order to continue",
                    Toast.LENGTH_LONG
            ).show()
            return
        }
        if(!cb_18yrs.isChecked){
            Toast.makeText(
                    applicationContext,
                    "You must be at least 18 years old in order to use this app",
                    Toast.LENGTH_LONG
            ).show()
            return
        }
        // Field names the register call sends; last_name is blank and password_confirmation
        // repeats password because the form has one name field and one password field.
        val loginHash: HashMap<String, String> =
            HashMap()
        loginHash["first_name"] = name
        loginHash["last_name"] = ""
        loginHash["email"] = email
        loginHash["password"] = password
        loginHash["password_confirmation"] = password
        loginHash["device_id"] = Utils.getDeviceId()
        loginHash["identity"] = "email"
        // A stored referrer id is sent with each attempt and blanked once registration succeeds,
        // so later registrations from this device carry no referrer unless a new one is saved.
        val referrerCustomerId = PPSharedPreference.getInstance().preferences.getString("referrer_id", "")
        // The referrer field is added only when a non-empty id is stored under "referrer_id".
        val isEmpty = referrerCustomerId?.isEmpty()
        if (!isEmpty!!) {
            loginHash["referrer_customer_id"] = "$referrerCustomerId"
        }
        postRegistration(loginHash)
    }

    /**
     * Keeps the text already set on tv_terms and turns "terms of use" and "privacy policy" into
     * clickable spans. Each URL is read from SingletonUserInfo at click time, so values loaded
     * after setup are still used; an empty URL shows a toast instead. LinkMovementMethod is what
     * delivers taps to the spans.
     */
    fun setupTermsAndPrivacy() {
        val textView = tv_terms as TextView
        val message = textView.text.toString()
        val spanTxt = SpannableString(message).apply {
            linkSpan("terms of use") {
                val url = SingletonUserInfo.getInstance().termsConditionsUrl

                if (url.isNotEmpty()) {
                    MoEngageUtil.trackUiClicked("Register_Screen_Terms_And_Condition")
                    Utils.openWebView(applicationContext, url, "Terms & Conditions")
                } else
                    Toast.makeText(applicationContext, R.string.txt_something_wrong, Toast.LENGTH_SHORT)
                            .show()

            }
            linkSpan("privacy policy") {
                val url = SingletonUserInfo.getInstance().privacyPolicyUrl
                if (url.isNotEmpty()) {
                    MoEngageUtil.trackUiClicked("Register_Screen_Privacy_Policy")
                    Utils.openWebView(applicationContext, url, "Privacy Policy")
                } else
                    Toast.makeText(applicationContext, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }
        textView.text = spanTxt
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Marks the first exact, case-sensitive occurrence of link with a span that runs action on
     * tap. It returns the same string so calls can be chained inside apply.
     */
    fun SpannableString.linkSpan(link: String, action: () -> Unit) = apply {
        val startIndexOfLink = this.indexOf(link)
        this.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Cancels input events already queued for the view, such as a pending long press,
                // before the action runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    widget.cancelPendingInputEvents()
                }
                action.invoke()
            }


            // Keeps the default link styling but forces an underline and the app's blue color.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(applicationContext, R.color.blue)
            }
        }, startIndexOfLink, startIndexOfLink + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


    }

    /**
     * Shows a full-screen dialog with a transparent background, a fixed "Registration successful"
     * title and the given message. Only the done button opens LoginActivity and finishes this
     * activity, so Back cannot return to the form; cancelling the dialog just closes it and leaves
     * the user here.
     */
    private fun showFeedbackDialog(
            context: Context,
            message: String?
    ) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_feedback)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        val getfeedback = dialog.findViewById<TextView>(R.id.get_feedback)
        getfeedback.text = "Registration successful"
        getfeedback.textSize = 20f
        val tv_message = dialog.findViewById<TextView>(R.id.tv_descrip)
        tv_message.text = message
        val btnsubmit = dialog.findViewById<View>(R.id.btn_done)
        btnsubmit.setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }



    }

    /**
     * Shows the progress bar and posts the form map with a version string; both callbacks dismiss
     * it. Body status 201 is success, 202 and any other code show the first server error message,
     * and a missing body does nothing beyond dismissing the bar.
     */
    fun postRegistration(loginHash: HashMap<String, String>) {
        progressBar.show()
        PostApiClient.getApi().register(
            loginHash,
            "1.0.0"
        ).enqueue(object : RestCallBack<Login>() {
            override fun onSuccess(response: Response<Login>) {
                progressBar.dismiss()
                if (response.body() != null) {
                    if (response.body()!!.status_code == 201) {
                        // The stored referrer is blanked only when this request actually sent it.
                        if (loginHash.containsKey("referrer_customer_id")) {
                            val editor = PPSharedPreference.getInstance().preferences.edit()
                            editor.putString("referrer_id", "")
                            editor.apply()
                        }
                        // With a reward of 50 coins the message becomes "You have been rewarded 50
                        // coins. " followed by the standard success text.
                        if (response.body()!!.data.reward != null) {
                            val value1  = "You have been rewarded "+ response.body()!!.data.reward.coins+ " coins. "+getString(R.string.str_success_registration_new)
                             showFeedbackDialog(this@SignupActivity,value1)
                        } else{
                            val value1  = getString(R.string.str_success_registration_new)
                            showFeedbackDialog(this@SignupActivity,value1)
                        }
                        // The dialog does not block, so these flags and analytics calls run right
                        // after it appears, before the user taps done.
                        SingletonUserInfo.getInstance().setMobileVerified(response.body()!!.data.customer.mobile_verified)
                        SingletonUserInfo.getInstance()
                                .setEmailVerified(response.body()!!.data.customer.email_verified)
                        Utils.logEvent(
                                screenName,
                                "Register via Email",
                                "Success"
                        )

                        MoEngageUtil.identifyUser(applicationContext);
                        MoEngageUtil.trackEmailSignup(
                            "Success",
                            ""
                        )

                        //Firebase Sign up event
                        FirebaseAnalyticsUtil.logSignUp(identityKey)
                    }
                    else if (response.body()!!.status_code == 202) {
                        // The 202 branch also records the first error message with Utils.logEvent,
                        // which the generic branch below does not.
                        Utils.showMessage(this@SignupActivity, response.body()!!.error_messages[0])
                        MoEngageUtil.trackEmailSignup(
                            "Failed",
                            "response status_code "+response.body()!!.status_code
                        )
                        Utils.logEvent(
                                screenName,
                                "Register via Email",
                                "Error : " + response.body()!!.error_messages[0]
                        )
                    } else {
                        // Any other status code shows the first server error message and tracks a
                        // failed sign-up.
                        Utils.showMessage(this@SignupActivity, response.body()!!.error_messages[0])
                        MoEngageUtil.trackEmailSignup(
                            "Failed",
                            "response status_code "+response.body()!!.status_code
                        )
                    }
                }
            }

            // Called when the request fails; the user only gets a generic toast while the error
            // text goes to analytics.
            override fun onError(errorCode: Int, errorResponse: String) {
                progressBar.dismiss()

                MoEngageUtil.trackEmailSignup(
                    "Failed",
                    "$errorResponse"
                )
                Utils.logEvent(
                        screenName,
                        "Register via Email",
                        "Error : $errorResponse"
                )
                Toast.makeText(this@SignupActivity, "Sign Up failed", Toast.LENGTH_SHORT).show()
            }
        })
    }
}

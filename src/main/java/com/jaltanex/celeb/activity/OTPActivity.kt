/*
 * Requests a one-time code for the email address passed in the launch intent, lets the user type
 * it, and on a successful check stores the session and signs the user in. launch puts the address
 * and login type into the "data" and "type" extras, and onCreate reads them and sends a request at
 * once. Both API calls show the shared progress bar and dismiss it in every callback. A successful
 * request restarts the 30-second resend countdown. A successful verification writes preferences,
 * the user singleton and the SQLite tables through saveUserData before it opens HomeScreen and
 * finishes.
 */
package com.jaltanex.celeb.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.Toast
import com.jaltanex.celeb.R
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
import com.jaltanex.celeb.utils.FirebaseAnalyticsUtil
import com.jaltanex.celeb.utils.MoEngageUtil
import com.jaltanex.celeb.utils.SqliteDBHandler
import com.jaltanex.celeb.utils.TextViewUtils
import com.jaltanex.celeb.utils.Utils
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar
import com.google.gson.Gson
import com.razrcorp.customui.AppSharedPreference
import kotlinx.android.synthetic.main.activity_otp.*
import retrofit2.Response

class OTPActivity : RazrActivity() {

    /**
     * Created on first use, which is the request made from onCreate; the same dialog is then
     * reused by both API calls.
     */
    val progressBar: CustomProgressBar by lazy { CustomProgressBar(this, "") }
    val screenName="OTP Screen"
    /**
     * Both are filled from the intent extras in onCreate and sent back in the MobileVerify body.
     */
    var loginType=""
    var inputData=""

    val resendLabel="Resend"
    // Cooldown before another code can be requested
    val resendTimer = object : CountDownTimer(30000, 1000) {
        // When the countdown ends the label becomes clickable again and shows resendLabel.
        override fun onFinish() {
            tv_resend.apply {
                this.isClickable=true
                this.text=resendLabel
            }
        }

        // Called about every 1000 ms, and integer division truncates: for example 29500 ms left
        // gives 29, which shows "Resend Code in 29 seconds". Clickability is turned off again on
        // every tick.
        override fun onTick(millisUntilFinished: Long) {
            tv_resend.apply {
                this.isClickable=false
                this.text="Resend Code in ".plus(millisUntilFinished/1000).plus(" seconds")
            }

        }
    }

    companion object{
        @JvmStatic
        fun launch(callingActivity: Activity, data:String,type:String){
            // The extra keys must match the ones onCreate reads.
            val intent = Intent(callingActivity, OTPActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("type", type)
            callingActivity.startActivity(intent)
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        Utils.setupStatusBar(this)

        // inputData is the email address: it is sent to requestOtp, shown in the info text and
        // used again in verification.
        inputData=intent.getStringExtra("data")
        loginType=intent.getStringExtra("type")
        // A code is requested every time onCreate runs, including when the activity is recreated.
        requestEmailOtp(inputData)

        // The shown text is info1, then a space, the address and a space, then info2.
        val text=resources.getString(R.string.activity_otp_text_otp_info1)+" $inputData ${resources.getString(R.string.activity_otp_text_otp_info2)}"
        tv_emailtext.text=text

        // While the countdown runs, onTick keeps the label unclickable, so taps only reach this
        // listener before the first successful request or after onFinish.
        tv_resend.setOnClickListener {
            // Utils.isDoubleClick ignores a second tap within a second.
            if(!Utils.isDoubleClick())
                requestEmailOtp(inputData)
        }

        bt_verify.setOnClickListener {
            // Input that is empty or only whitespace shows an inline error instead of calling the
            // API.
            val code= et_otp.text.trim()
            if(TextUtils.isEmpty(code)){
                TextViewUtils.showError(et_otp, application.resources.getString(R.string.msg_enter_otp), true)
            }else {
                if (!Utils.isDoubleClick()) {
                    verifyOtp(code.toString())
                }
            }

        }

        ivback.setOnClickListener {
            onBackPressed()
        }

    }

    private fun verifyOtp(otp:String){

        // Skipping show() on a finishing activity avoids attaching a dialog to a closing window.
        if (!isFinishing) progressBar.show()

        // The code is sent as an Int, so leading zeros are dropped: "0427" is sent as 427. The
        // activity field is always "login".
        val mobileVerify=MobileVerify(loginType,inputData,"login", Integer.parseInt(otp))
        PostApiClient.getApi().verifyOtp(SingletonUserInfo.getInstance().authToken, mobileVerify).enqueue(object : RestCallBack<Login>(){
            override fun onSuccess(response: Response<Login>?) {
                if (progressBar.isShowing) progressBar.dismiss()
                val body=response?.body()

                if (body != null) {
                    // When the error flag is set, the first server message is shown and the user
                    // stays on this screen.
                    if (body!!.error as Boolean) {
                        Utils.logEvent("Email Verify PopUp Screen","Send Email Otp API","Failed error true ")
                        MoEngageUtil.trackApiCall("sendEmailOtpToUser","Failed","error true")
                        Utils.showMessage(this@OTPActivity, body!!.error_messages[0])
                    } else {
                        Utils.logEvent("Email Verify PopUp Screen","Send Email Otp API ","Success")
                        MoEngageUtil.trackApiCall("sendEmailOtpToUser","Success","No Error")

                        // Only status 200 signs the user in. Any other code is only tracked, and
                        // nothing is shown to the user.
                        if (body!!.status_code==200) {
                            Utils.logEvent(screenName, "Login via ".plus("OTP"), "Success")
                            val ppSharedPreference = PPSharedPreference.getInstance()
                            // The token, a first-login flag and the login type "OTP" are saved in
                            // separate preference edits, each applied asynchronously.
                            ppSharedPreference.preferences.edit().putString("auth_token", body.data.token).apply()
                            val ppSharedPreference2 = PPSharedPreference.getInstance()
                            ppSharedPreference2.preferences.edit().putBoolean("login_first_time", true).apply()
                            val ppSharedPreference3 = PPSharedPreference.getInstance()
                            ppSharedPreference3.preferences.edit().putString("login_type","OTP").apply()

                            // A reward in the response is recorded in HomeScreen's static fields
                            // as a pending coin amount.
                            if(body.data != null){
                                body.data.reward?.let {
                                    HomeScreen.hasPendingReward = true
                                    HomeScreen.pendingCoins = it.coins
                                }
                            }


                            // The room id is saved only when metaids is present and the id is
                            // non-empty.
                            body.data.metaids?.let { metaids ->
                                if (!TextUtils.isEmpty(metaids.directline_room_id)){
                                    val ppSharedPreference4 = PPSharedPreference.getInstance()
                                    ppSharedPreference4.preferences.edit().putString("room_id",body.data.metaids.directline_room_id).apply()
                                }
                            }

                            // The user singleton is updated before saveUserData and before
                            // HomeScreen is started.
                            SingletonUserInfo.getInstance().setUserData(body.data.customer)
                            SingletonUserInfo.getInstance().setMobileVerified(body.data.customer.mobile_verified)
                            SingletonUserInfo.getInstance().setEmailVerified(body.data.customer.email_verified)

                            saveUserData(body.data)

                            // HomeScreen is started before the analytics identify and login calls,
                            // and finish() runs last.
                            val intent = Intent(this@OTPActivity, HomeScreen::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)

                            MoEngageUtil.identifyUser(applicationContext)
                            MoEngageUtil.trackEmailLogin("Success","")
                            MoEngageUtil.trackDeactivateAccount(applicationContext,body.data.re_loggedin)
                            FirebaseAnalyticsUtil.logLogin("OTP")

                            // Finishing removes this screen, so pressing back from HomeScreen does
                            // not return to code entry.
                            finish()

                        }else{
                            MoEngageUtil.trackEmailLogin("Failed","response status_code ".plus(body.status_code))
                        }

                    }
                }else{
                    // A null body only shows a generic toast through the application context,
                    // which works even if this activity is closing.
                    Toast.makeText(AppSharedPreference.context,AppSharedPreference.context.resources.getString(R.string.txt_something_wrong),Toast.LENGTH_SHORT).show()
                    Utils.logEvent("Email Verify PopUp Screen","Send Email Otp API","Failed body null")
                    MoEngageUtil.trackApiCall("sendEmailOtpToUser","Failed","body null")
                }

            }

            // Used for failed calls. The toast shows the raw error, and "".plus(null) displays the
            // text "null".
            override fun onError(code: Int, error: String?) {
                if (progressBar.isShowing) progressBar.dismiss()
                Utils.logEvent("Email Verify PopUp Screen","Send Email Otp API : ".plus(error),"Failed")
                MoEngageUtil.trackApiCall("sendEmailOtpToUser","Failed",error.toString())
                Toast.makeText(AppSharedPreference.context,"".plus(error),Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Sends a form map with the address, identity "email" and activity "login", using the current
     * auth token.
     */
    private fun requestEmailOtp(email:String){

        if (!isFinishing) progressBar.show()

        val params=HashMap<String,String>()
        params.put("email",email)
        params.put("identity","email")
        params.put("activity","login")
        PostApiClient.getApi().requestOtp(SingletonUserInfo.getInstance().authToken, params).enqueue(object : RestCallBack<Login>(){
            override fun onSuccess(response: Response<Login>?) {
                if (progressBar.isShowing) progressBar.dismiss()
                val body=response?.body()

                if (body != null) {
                    if (body!!.error as Boolean) {
                        // Falls back to the generic "something wrong" string when the first error
                        // message is null.
                        val message = if (body!!.error_messages[0] != null) body!!.error_messages[0] else AppSharedPreference.context.resources.getString(R.string.txt_something_wrong)
                        Toast.makeText(AppSharedPreference.context,message,Toast.LENGTH_SHORT).show()
                        Utils.logEvent("Email Verify PopUp Screen","Send Email Otp API","Failed error true ")
                        MoEngageUtil.trackApiCall("sendEmailOtpToUser","Failed","error true")
                        // Only the label text is reset. The countdown is not started, so the user
                        // can ask again right away.
                        tv_resend.apply {
                            this.text=resendLabel
                        }
                    } else {
                        // Cancelling first makes start() restart the countdown from the full 30
                        // seconds, even if one is still running.
                        resendTimer.cancel()
                        resendTimer.start()
                        Utils.logEvent("Email Verify PopUp Screen","Send Email Otp API ","Success")
                        MoEngageUtil.trackApiCall("sendEmailOtpToUser","Success","No Error")
                    }
                }else{
                    Toast.makeText(AppSharedPreference.context,AppSharedPreference.context.resources.getString(R.string.txt_something_wrong),Toast.LENGTH_SHORT).show()
                    Utils.logEvent("Email Verify PopUp Screen","Send Email Otp API","Failed body null")
                    MoEngageUtil.trackApiCall("sendEmailOtpToUser","Failed","body null")
                }

            }

            override fun onError(code: Int, error: String?) {
                if (progressBar.isShowing) progressBar.dismiss()
                // The label is reset so a failed request can be retried without waiting.
                tv_resend.apply {
                    this.text=resendLabel
                }
                Utils.logEvent("Email Verify PopUp Screen","Send Email Otp API : ".plus(error),"Failed")
                MoEngageUtil.trackApiCall("sendEmailOtpToUser","Failed",error.toString())
                Toast.makeText(AppSharedPreference.context,"".plus(error),Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Serializes the like and purchase id lists to JSON strings and stores each as one row in a
     * table cleared first. The purchased-sticker list is stored the same way, so the local tables
     * hold only the data from this login.
     */
    private fun saveUserData(data: ResponseData){
        val gson = Gson()
        val likeStr: String = gson.toJson(data.metaids.like_content_ids)
        val purchaseStr: String = gson.toJson(data.metaids.purchase_content_ids)
        // Table ids: 1 likes, 2 purchases, 14 purchased stickers
        SqliteDBHandler.getInstance().clearTable(1)
        SqliteDBHandler.getInstance().clearTable(2)
        val likes = Likes()
        likes.setLike_content_ids(likeStr)
        SqliteDBHandler.getInstance().insert(1, likes)
        val purchases = Purchases()
        purchases.setPurchase_content_ids(purchaseStr)
        SqliteDBHandler.getInstance().insert(2, purchases)
        SqliteDBHandler.getInstance().clearTable(14)
        val purchase_stickers = data.metaids.purchase_stickers
        val stickers = Stickers(purchase_stickers)
        SqliteDBHandler.getInstance().insert(14, stickers)

        // The wallet balance is updated only when coinsxp is present; otherwise the singleton
        // keeps its previous value.
        if(data.coinsxp != null){
            SingletonUserInfo.getInstance().setWalletBalance(data.coinsxp.coins.toString())
        }
    }
}

/*
 * Collects a greeting request: a message, an occasion date, an optional phone number, and the
 * privacy and terms choices. It validates them and posts the request to the server when the wallet
 * covers the greeting's coin price. onCreate wires the views and decides once whether enough coins
 * are available. showDatePicker stores the chosen date in selectedDateMillis and fills the day,
 * month and year text views, which submitRequest later turns back into a year-month-day string
 * through monthToNumber. On success, sendGreetingRequest deducts coins locally, opens the order
 * detail screen and broadcasts an action that finishes this screen and any other registered
 * listener. Back navigation and every server outcome are reported through
 * MoEngageUtil.trackShoutoutPurchase.
 */
package com.jaltanex.celeb.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.ListPopupWindow

import com.jaltanex.celeb.R
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.interfaces.ClickItemPosition
import com.jaltanex.celeb.models.GreetingOrderDetail
import com.jaltanex.celeb.models.RequestGreeting
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.CountryCustomDialog
import com.jaltanex.celeb.utils.MoEngageUtil
import com.jaltanex.celeb.utils.TooltipWindow
import com.jaltanex.celeb.utils.Utils
import com.jaltanex.celeb.utils.WebViewDialog
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar

import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_request_greeting.*

import retrofit2.Response

class RequestGreetingActivity : RazrActivity() {

    /**
     * Set by registerFinishReceiver in onCreate and unregistered in onDestroy; it stays null only
     * if onCreate never reached that call.
     */
    private var finishReceiver : BroadcastReceiver?  = null

    /**
     * Navigation happens first, then the greeting price is logged with a "Cancelled" status, so
     * every back press, from the arrow or the system, records an abandoned purchase.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val singletonUserInfo = SingletonUserInfo.getInstance()
        val greeting_coins = singletonUserInfo.artistConfig.shoutout.greeting_coins
        MoEngageUtil.trackShoutoutPurchase(greeting_coins, "Cancelled", "User pressed back button")

    }

    /**
     * Shows the message guidance text anchored to the info icon; it is triggered from the
     * iv_message_info click handler.
     */
    fun showMessageInfoTooltip() {

        val tooltip = TooltipWindow(
                this,
                3,
                getString(R.string.popup_shoutout_message_info_msg_txt)
        )
        tooltip.show(
                this.iv_message_info,
                1,
                true
        )
    }

    /**
     * Opens a picker that starts on today, or on the previous choice if one exists. Dates earlier
     * than minDate cannot be picked.
     */
    private fun showDatePicker() {
        val today = Calendar.getInstance()
        val year = today.get(Calendar.YEAR)
        val month = today.get(Calendar.MONTH)
        val day = today.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog =
            DatePickerDialog(this@RequestGreetingActivity, 0, { _, year, month, dayOfMonth ->
                val month_name: String = monthName(month)
                tv_select_day.text = dayOfMonth.toString()
                tv_select_month.text = month_name
                tv_select_year.text = year.toString()

                val calendar = Calendar.getInstance()
                // Only the date fields are set, so the stored millis keep the current time of day;
                // selectedDateMillis is what the picker reuses on its next opening.
                calendar.set(year, month, dayOfMonth)
                setSelectedDateMillis(calendar.timeInMillis)
            }, year, month, day)
        val datePicker = datePickerDialog.datePicker

        // minDate was fixed when the activity was constructed, so the earliest allowed date is 7
        // days after that moment, not after the moment the dialog opens.
        datePicker.minDate = minDate

        // Zero means nothing has been picked yet; after a pick, the dialog reopens on that date
        // instead of today.
        if (selectedDateMillis > 0) {
            val previouslySelectedDate = Calendar.getInstance()
            previouslySelectedDate.timeInMillis = selectedDateMillis
                    datePickerDialog.datePicker.updateDate(
                    previouslySelectedDate.get(Calendar.YEAR),
                    previouslySelectedDate.get(Calendar.MONTH),
                    previouslySelectedDate.get(Calendar.DAY_OF_MONTH)
            )
        }
        datePickerDialog.show()
    }

    /**
     * Today's date fills only the hints, so the day text stays empty until the picker is used, and
     * submitRequest's blank-day check still fails until then.
     */
    private fun setDateHints() {
        val today = Calendar.getInstance()

        // set date related text
        val dateDD = String.format("%02d", today.get(Calendar.DAY_OF_MONTH))
        // Zero-padded, so the 5th of a month shows as "05".
        tv_select_day.hint = dateDD

        // set month related text
        val monthNumeric = today.get(Calendar.MONTH)
        val fullMonthName = monthName(monthNumeric)
        tv_select_month.hint = fullMonthName

        // set year text
        val yearNumeric = today.get(Calendar.YEAR)
        tv_select_year.hint = yearNumeric.toString()
    }

    private fun showTermsDialog () {
        val singletonUserInfo = SingletonUserInfo.getInstance()
        val shoutoutsUrl = singletonUserInfo.shoutoutsUrl
        // A blank URL shows a generic error toast instead of opening an empty web view.
        if (!shoutoutsUrl.isBlank()) {
            WebViewDialog(this, shoutoutsUrl).show()
        } else {
            Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Validates the form in order and stops at the first failure with a toast: message present,
     * message length, date chosen, phone format, then terms accepted. Only after all checks pass
     * does isCoinAvailable decide between sending the request and showing the recharge dialog, so
     * a user without enough coins still sees validation errors first.
     */
    private fun submitRequest (isCoinAvailable: Boolean) {


        var message = et_write_message.text.toString()

        if (message.isBlank()) {
            Toast.makeText(this, R.string.popup_shoutout_message_info_msg_txt, Toast.LENGTH_LONG).show()
            return
        }

        // Length counts every character, spaces included, so 19 characters is rejected and 20 is
        // accepted.
        if (message.length < 20) {
            Toast.makeText(this, "Message should contain atleast 20 characters", Toast.LENGTH_LONG).show()
            return
        }

        // The check reads text, not the hint that setDateHints sets, so it fails until a date has
        // been picked.
        var day = tv_select_day.text.toString()

        if (day.isBlank()) {
            Toast.makeText(this, "Please select occasion date", Toast.LENGTH_LONG).show()
            return
        }

        var year = tv_select_year.text.toString()
        var month = tv_select_month.text.toString()
        // Converts a name produced by monthName back to its two-digit number, so "March" becomes
        // "03".
        var monthNumber = monthToNumber(month)
        // A day of "7" becomes "07"; with "March" the date becomes "<year>-03-07". Locale.US keeps
        // ASCII digits whatever the device locale is.
        day = String.format(Locale.US, "%02d", day.toInt())

        var date = "$year-$monthNumber-$day"

        var phone = et_phone_num.text.toString()
        // matches() must cover the whole input, so the phone must be 7 to 15 digits only; "+91..."
        // or "12345" fail.
        val phoneRegex = Regex("((\\d){7,15})")

        // The phone is optional; a blank value skips validation and is sent as an empty string.
        if (phone.isNotBlank() && !phoneRegex.matches(phone)) {
            Toast.makeText(this, "Please enter a valid mobile number", Toast.LENGTH_LONG).show()
            return
        }

        var phCode = ""
        // The dial code is sent only alongside a phone number, without its "+"; "+91" is sent as
        // "91".
        if (phone.isNotBlank()) {
            phCode = tv_phone_code.text.toString()
            phCode = phCode.removePrefix("+")
        }

        val millis1 = selectedDateMillis
        val millis2 = System.currentTimeMillis() + scheduleWindowMillis
        val comparison1 = when {
            millis1 < millis2 -> -1
            millis1 == millis2 -> 0
            else -> 1
        }

        val termsAccepted = cb_terms.isChecked

        if (!termsAccepted) {
            val errorMsg = getString(R.string.activity_greeting_options_error_agree_to_terms)
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show()
            return
        }

        // isCoinAvailable was computed in onCreate from the wallet balance at that time.
        if (isCoinAvailable) {
            // Field names and value types here are what requestGreeting posts; make_private is
            // sent as a Boolean and schedule_at as the formatted date string.
            val map = HashMap<String, Any>()

            map["schedule_at"] = date
            map["message"] = message
            map["from_mobile_code"] = phCode
            map["from_mobile"] = phone
            map["make_private"] = cb_make_private.isChecked
            map["artist_id"] = "5fa8f4c36338907a362481b2"
            map["platform"] = "android"
            map["v"] = "1.0.0"

            sendGreetingRequest(map)
        } else {
            Utils.showRechargeDialog(
                this@RequestGreetingActivity,
                "Recharge",
                "Not Enough Coins",
                "Please recharge and try again"
            )
        }
    }

    /**
     * 1,000 × 60 × 60 × 24 × 7 = 604,800,000 ms, computed as an Int and added to the current time
     * as a Long.
     */
    val minDate = System.currentTimeMillis() + 1_000*60*60*24*7    // 1 week from today
    private var selectedDateMillis : Long = 0
    fun setSelectedDateMillis (millis: Long) {
        selectedDateMillis = millis
    }

    // 1 day = 1000 millis * 60 (seconds) * 60 (minutes) * 24 (hours) = 86,400,000 millis
    //  5 days = 1000 (millis) * 60 (seconds) * 60 (minutes) * 24 (hours) * 5 (days) = 432,000,000 millis
    private val scheduleWindowMillis = 432_000_000

    /**
     * Inverse of monthName: only the twelve full English names it produces map to "01" through
     * "12".
     */
    fun monthToNumber(monthName: String): String {
        val ret = when (monthName) {
            "January" -> "01"
            "February" -> "02"
            "March" -> "03"
            "April" -> "04"
            "May" -> "05"
            "June" -> "06"
            "July" -> "07"
            "August" -> "08"
            "September" -> "09"
            "October" -> "10"
            "November" -> "11"
            "December" -> "12"
            else -> "WRONG MONTH NAME"
        }
        return ret
    }

    /**
     * Shows a blocking progress dialog, then posts the request asynchronously. Every branch of
     * both callbacks dismisses the dialog and logs the outcome with the greeting price.
     */
    private fun sendGreetingRequest (map: HashMap<String, Any>) {
        val progressBar = CustomProgressBar(this, "Loading...")
        progressBar.showProgress()
        val ppSharedPreference = PPSharedPreference.getInstance()
        // The stored auth token is sent as is; an empty string is used when none is saved.
        val authToken = ppSharedPreference.preferences.getString("auth_token", "")
        val postCall = PostApiClient.getApi().requestGreeting(authToken, map)
        postCall.enqueue(object : RestCallBack<RequestGreeting> () {
            override fun onSuccess(response: Response<RequestGreeting>) {
                val singletonUserInfo = SingletonUserInfo.getInstance()
                val requestGreetingBody = response.body()
                val greeting_coins = singletonUserInfo.artistConfig.shoutout.greeting_coins

                // A null body is checked first, so the status-code branches below can read the
                // body's fields.
                if (requestGreetingBody != null) {

                    // A non-200 response that still has a body shows the body's message.
                    if (response.code() == 200) {

                        // Success requires error to be exactly false; a null error flag takes the
                        // failure branch.
                        if (response.body()!!.error == false) {
                            progressBar.dismiss()

                            // purchase successful

                            // deducting coins from wallet
                            var walletMoney = singletonUserInfo.walletBalance.toLong()
                            walletMoney = walletMoney.minus(greeting_coins.toLong())
                            singletonUserInfo.setWalletBalance(walletMoney.toString())

                            val resData = requestGreetingBody.data
                            val orderDetail = parseOrderDetail(resData)
                            GreetingOrderDetailActivity.launch(
                                this@RequestGreetingActivity,
                                orderDetail,
                                true
                            )

                            // notify listening screens to close
                            val intent = Intent("com.jaltanex.celebs.shoutout_greeting_request.abc_123_212_555")
                            sendBroadcast(intent)

                            MoEngageUtil.trackShoutoutPurchase(greeting_coins, "Success", "")

                        } else {

                            // server reported an error
                            progressBar.dismiss()
                            // Only the first non-empty message is shown; a missing list, an empty
                            // list or an empty first entry falls through to the generic toast.
                            val errorMessages = response.body()!!.error_messages
                            if (errorMessages != null && errorMessages.size > 0) {
                                val errorMsg = errorMessages[0]
                                if (errorMsg.isNotEmpty()) {
                                    Utils.showMessage(this@RequestGreetingActivity, errorMsg)
                                    MoEngageUtil.trackShoutoutPurchase(greeting_coins, "Failed", errorMsg)
                                    return
                                }
                            }

                            Toast.makeText(this@RequestGreetingActivity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()

                            val failedMsg = "Error occurred but no error message was received"
                            MoEngageUtil.trackShoutoutPurchase(greeting_coins, "Failed", failedMsg)
                        }
                    } else {
                        // this else is executed when status code is not 200
                        progressBar.dismiss()
                        Toast.makeText(this@RequestGreetingActivity, requestGreetingBody.message, Toast.LENGTH_SHORT).show()
                        MoEngageUtil.trackShoutoutPurchase(greeting_coins, "Failed", "HTTP status code is NOT 200")
                    }
                } else {

                    // response body is null
                    progressBar.dismiss()
                    Toast.makeText(this@RequestGreetingActivity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()

                    MoEngageUtil.trackShoutoutPurchase(greeting_coins, "Failed", "Response body is NULL")
                }
            }

            // Receives failures from RestCallBack with a code and message; the user sees a generic
            // toast while the analytics event carries both values.
            override fun onError(errorCode: Int, errorMessage: String) {
                progressBar.dismiss()
                Toast.makeText(this@RequestGreetingActivity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()

                val singletonUserInfo = SingletonUserInfo.getInstance()
                val greeting_coins = singletonUserInfo.artistConfig.shoutout.greeting_coins

                val failureMsg = "Error code: $errorCode, error message: $errorMessage"
                MoEngageUtil.trackShoutoutPurchase(greeting_coins, "Failed", failureMsg)
            }
        })
    }

    /**
     * Copies the passbook id and the greeting fields into an order detail. Each date comes from
     * the history entry whose status falls into that stage.
     */
    private fun parseOrderDetail (data : RequestGreeting.Data) : GreetingOrderDetail {
        val orderDetail = GreetingOrderDetail()
        orderDetail.orderId = data.passbook.id

        val greetingData = data.shoutout
        orderDetail.occasionDate = greetingData.scheduleAt
        orderDetail.message = greetingData.message
        orderDetail.paymentDate = greetingData.createdAt

        // A later entry of the same stage overwrites an earlier one, so the last matching entry
        // wins; entries with a null status or a status not listed here are ignored.
        for (history in greetingData.history) {
            when (history.status) {
                null -> continue
                "pending", "submitted", "processing" -> orderDetail.pendingDate = history.executed_at
                "completed" -> orderDetail.receivedDate = history.executed_at
                "rejected" -> orderDetail.declinedDate = history.executed_at
            }
        }

        return orderDetail

    }

    /**
     * Takes the zero-based month index used by Calendar and DatePickerDialog; 0 to 11 map to
     * "January" through "December".
     */
    fun monthName (index: Int) : String {
        val monthSuffix = when (index) {
            0 -> "January"
            1 -> "February"
            2 -> "March"
            3 -> "April"
            4 -> "May"
            5 -> "June"
            6 -> "July"
            7 -> "August"
            8 -> "September"
            9 -> "October"
            10 -> "November"
            11 -> "December"
            else -> "WRONG MONTH INDEX"
        }
        return monthSuffix
    }

    /**
     * The receiver finishes this activity on any broadcast with the request action, including the
     * one sendGreetingRequest sends after success.
     */
    private fun registerFinishReceiver() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                finish()
            }
        }
        finishReceiver = receiver
        val filter = IntentFilter("com.jaltanex.celebs.shoutout_greeting_request.abc_123_212_555")
        registerReceiver(receiver, filter)
    }

    /**
     * Unregisters the receiver that onCreate registered; if registration never happened, the field
     * is null and nothing is unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        val receiver = finishReceiver
        if (receiver != null) {
            unregisterReceiver(receiver)
        }
    }

    private val lpSelectReason by lazy { ListPopupWindow(this) }
    private val lpSelGreetingReceiver by lazy { ListPopupWindow(this) }
    private var selectionIndex = -1
    companion object {

        /**
         * Starts this screen without extras; everything it shows comes from SingletonUserInfo and
         * PPSharedPreference.
         */
        @JvmStatic fun start(activity: Activity) {
            val i = Intent(activity, RequestGreetingActivity::class.java)
            activity.startActivity(i)
        }
    }

    private val TAG = "RequestGreeting"
    private val requestCode = 199
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_greeting)

        iv_back_arrow.setOnClickListener {
            onBackPressed()
        }

        setDateHints()


        ll_select_date.setOnClickListener {
            showDatePicker()
        }

        // Only onTextChanged acts: it updates the counter as "length/250".
        et_write_message.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    tv_msg_counter.text = "${s.length}/250"
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // The button label is the request text followed by the greeting price string.
        tv_submit.text = getString(R.string.str_greetings_label_request) + SingletonUserInfo.getInstance().artistConfig.shoutout.greeting_coins

        // Opens the country picker only when the country list is non-empty; otherwise the tap does
        // nothing.
        tv_phone_code.setOnClickListener {
            val countryList = Utils.getCountryList(applicationContext)
            if (countryList.isNotEmpty()) {
                val countryCustomDialog = CountryCustomDialog(this, countryList,
                    object : ClickItemPosition {
                        override fun onItemClick2(position: Int, id: Int, data: Any?) {
                            // Each item is treated as an array of strings whose second element is
                            // the dial code, shown with a leading "+".
                            val code = "+" + (data as Array<String>)[1]
                            tv_phone_code.text = code
                        }
                    })

                countryCustomDialog.show()
            }
        }

        // The price is parsed with Integer.parseInt and the wallet as a Long; both come from
        // strings held in the singleton.
        val singletonUserInfo = SingletonUserInfo.getInstance()
        val greeting_coins = singletonUserInfo.artistConfig.shoutout.greeting_coins
        val coinsRequired = Integer.parseInt(greeting_coins)
        val wallet = singletonUserInfo.walletBalance.toLong()

        // Evaluated once; the same result is captured by the request button's listener and used
        // for every later submission from this instance.
        val isCoinAvailable = wallet >= coinsRequired
        if (isCoinAvailable) {
            ll_recharge_now.visibility = View.GONE
        } else {
            ll_recharge_now.visibility = View.VISIBLE
        }

        ll_request_btn.setOnClickListener {
            submitRequest(isCoinAvailable)
        }

        iv_message_info.setOnClickListener {
            showMessageInfoTooltip()
        }

        tv_recharge_now_btn.setOnClickListener {
            val intent = Intent(this@RequestGreetingActivity, ActivityPurchaseCoins::class.java)
            startActivity(intent)
        }

        ll_terms_conditions.setOnClickListener {
            showTermsDialog()
        }

        // Registered last, after every view listener, and paired with the unregister call in
        // onDestroy.
        registerFinishReceiver()
    }
}

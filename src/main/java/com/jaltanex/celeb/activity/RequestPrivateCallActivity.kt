/*
 * Collects a private video call request: email and phone are prefilled from SingletonUserInfo's
 * user data, and the user picks a duration and optionally a language from two ListPopupWindows,
 * writes a message, ticks the terms box and submits. The artist config's private_video_call block
 * drives the duration UI: with rate cards the user chooses among them, and without them a fixed
 * time_interval and coin price are shown. The wallet balance is compared with the call's coins
 * once in onCreate, which decides both the recharge banner and whether the request button posts or
 * opens a recharge dialog. The popups' listeners, including the separate Lang* classes, write
 * selectedDuration and selectedLanguagePosition, which validateAndSubmit reads into the request
 * map. submitRequest posts that map and, on success, updates the wallet and moves to the booked
 * screen.
 */
package com.jaltanex.celeb.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.TextView
import android.widget.Toast
import com.jaltanex.celeb.R
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.interfaces.ClickItemPosition
import com.jaltanex.celeb.models.ArtistConfig
import com.jaltanex.celeb.models.Artist_languages
import com.jaltanex.celeb.models.RequestPrivateCallModel
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.CountryCustomDialog
import com.jaltanex.celeb.utils.MoEngageUtil
import com.jaltanex.celeb.utils.TextUtil
import com.jaltanex.celeb.utils.Utils
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar
import retrofit2.Response

class RequestPrivateCallActivity : RazrActivity() {
    companion object {

        /**
         * Launches this screen from the given activity with no extras; everything it shows comes
         * from SingletonUserInfo.
         */
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(
                Intent(activity, RequestPrivateCallActivity::class.java)
            )
        }

    }

    /**
     * Artist languages from the config, read by the language adapter and, through
     * selectedLanguagePosition, by LangItemClickListener and validateAndSubmit; null or empty
     * hides the language field.
     */
    internal var languages: List<Artist_languages>? = null
    /**
     * Minutes sent as "duration". It is set from the default or tapped rate card, or from
     * time_interval when there are no rate cards, and stays 0 if rate cards exist but none is
     * default and none is picked.
     */
    private var selectedDuration = 0
    private val expiryTime: Long = System.currentTimeMillis() + 7L * 24 * 60 * 60 * 1000
    private val fiveDaysMillis: Int = 5 * 24 * 60 * 60 * 1000
    val TAG: String = "RequestPrivateCall"
    /**
     * Created on first use with this activity as context; shared with the Lang* listener classes,
     * which show and dismiss it.
     */
    internal val lpSelectLanguage: ListPopupWindow by lazy { ListPopupWindow(this) }
    /**
     * Index into languages of the last tapped row; stays -1 until LangItemClickListener sets it.
     */
    internal var selectedLanguagePosition: Int = -1
    private val lpSelectDuration: ListPopupWindow by lazy { ListPopupWindow(this) }
    /**
     * Copy of the config's rate cards in config order; popup row positions index directly into
     * this list.
     */
    private val ratecards: MutableList<ArtistConfig.PrivateVideoCall.Ratecard> = mutableListOf()
    private var selectedDurationPosition: Int = -1
    /**
     * Kept so onDestroy can unregister the receiver registered in onCreate.
     */
    private var receiver: BroadcastReceiver? = null

    override fun onBackPressed() {
        // super runs first and finishes the activity, then a "Cancelled" purchase event is
        // reported with the shoutout greeting coin amount; the back arrow reaches this path too.
        super.onBackPressed()
        val config = SingletonUserInfo.getInstance().artistConfig.shoutout
        val coins = config.greeting_coins
        MoEngageUtil.trackShoutoutPurchase(
            coins,
            "Cancelled",
            "User pressed back button"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_private_call)

        val userInfo = SingletonUserInfo.getInstance()
        val userData = userInfo.userData
        val userEmail = userData.email
        val userMobile = userData.mobile
        findViewById<EditText>(R.id.et_email)
            .setText(userEmail)
        findViewById<EditText>(R.id.et_phone_num)
            .setText(userMobile)

        findViewById<ImageView>(R.id.iv_back_arrow)
            .setOnClickListener {
                onBackPressed()
            }

        // Updates a "length/250" counter on each edit, so 12 typed characters show "12/250"; the
        // listener itself does not cut the text at 250.
        findViewById<EditText>(R.id.et_write_message).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    findViewById<TextView>(R.id.tv_msg_counter)
                        .text = s.length.toString() + "/250"
                }
            }

        })
        val userInfo1 = SingletonUserInfo.getInstance()

        val artistConfig = userInfo1.artistConfig
        val videoCall = artistConfig.private_video_call
        var rechargeStatus = true
        // With a null private_video_call block nothing here runs, both duration views keep their
        // layout state and coins later defaults to 0.
        videoCall?.let { pvc ->
            val rc = pvc.ratecard
            if (rc != null && rc.size > 0) {
                ratecards.addAll(rc)

                // A single rate card cannot be changed, so its drop-down arrow is removed and
                // plain padding is set instead; the click handler in setupDurationSelector also
                // never opens the popup for one card.
                if (ratecards.size == 1) {
                    findViewById<TextView>(R.id.tv_duration)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    findViewById<TextView>(R.id.tv_duration)
                        .setPadding(dpToPx(16f), dpToPx(12f), dpToPx(16f), dpToPx(12f))
                } else {
                    findViewById<TextView>(R.id.tv_duration)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_arrow_drop_down_black_24dp,
                            0
                        )
                }

                setupDurationSelector()

                findViewById<TextView>(R.id.tv_label_duration)
                    .visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_duration)
                    .visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_call_duration)
                    .visibility = View.GONE
            } else {

                // Without rate cards the price and length come straight from the config: the
                // submit label appends pvc.coins and selectedDuration takes time_interval, for
                // example 30 minutes.
                findViewById<TextView>(R.id.tv_label_duration)
                    .visibility = View.GONE
                findViewById<TextView>(R.id.tv_duration)
                    .visibility = View.GONE

                findViewById<TextView>(R.id.tv_submit)
                    .text =
                    getString(R.string.str_private_call_label_request) + "${pvc.coins}"


                findViewById<TextView>(R.id.tv_call_duration)
                    .visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_call_duration)
                    .text = "Video call duration: ${pvc.time_interval} minutes"

                selectedDuration = pvc.time_interval
            }
        }
        // languages must be assigned before setupLanguageSelector, which reads the field to build
        // or hide the language popup.
        languages = videoCall?.artist_languages
        setupLanguageSelector()

        // The country dialog's callback hands back a String array whose element 1 is shown after a
        // "+"; validateAndSubmit removes that "+" again to form mobile_code. Nothing opens if the
        // country list is empty.
        findViewById<TextView>(R.id.tv_phone_code).setOnClickListener {
            val allCountryData = Utils.getCountryList(applicationContext)
            if (allCountryData.isNotEmpty()) {
                val countryListCustomDialog =
                    CountryCustomDialog(this@RequestPrivateCallActivity,
                        allCountryData,
                        object :
                            ClickItemPosition {
                            override fun onItemClick2(position: Int, id: Int, value: Any?) {
                                val listSelected = value as Array<String>
                                findViewById<TextView>(R.id.tv_phone_code).text = "+" + listSelected[1]
                            }
                        })
                countryListCustomDialog.show()
            }
        }

        // Missing config or coins counts as a price of 0, so any balance of 0 or more passes the
        // check below. With balance 40 and coins 50, rechargeStatus becomes false and the recharge
        // banner shows.
        val coins: Long = videoCall?.coins?.toLong() ?: 0L

        val availableBalance = SingletonUserInfo.getInstance().walletBalance
        if (availableBalance.toLong() < coins) {
            rechargeStatus = false
        }

        if (rechargeStatus) {
            findViewById<LinearLayout>(R.id.ll_recharge_now)
                .visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_recharge_now)
                .visibility = View.VISIBLE
        }

        // The flag is taken once here; the request button uses this value for the activity's
        // lifetime rather than rereading the balance.
        val rcs = rechargeStatus

        findViewById<LinearLayout>(R.id.ll_request_btn).setOnClickListener {
            validateAndSubmit(hasCoins = rcs)
        }

        findViewById<TextView>(R.id.tv_recharge_now_btn)
            .setOnClickListener {
                startActivity(Intent(this, ActivityPurchaseCoins::class.java))
            }


        val termsAndCondition =
            getString(R.string.activity_request_private_call_terms_conditions)
        // Only the "Terms & conditions" part of the text is clickable; it opens the configured URL
        // in a web view, or shows a generic error toast when the URL is empty.
        TextUtil.setClickableText(
            termsAndCondition,
            "Terms & conditions",
            findViewById(R.id.tv_terms_conditions),
            {
                val info = SingletonUserInfo.getInstance()
                val link = info.termsConditionsUrl
                if (link.isNotEmpty()) {
                    MoEngageUtil.trackUiClicked(
                        "Request_Private_Call_Screen_Terms_And_Condition"
                    )

                    Utils.openWebView(
                        applicationContext,
                        link,
                        "Terms & Conditions"
                    )
                } else {
                    Toast.makeText(
                        applicationContext,
                        R.string.txt_something_wrong,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            },
            R.color.white
        )

        // Registered last in onCreate and removed in onDestroy.
        registerFinishReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        receiver?.let { unregisterReceiver(it) }
    }

    /**
     * Any broadcast carrying the action below finishes this screen; the receiver is stored so
     * onDestroy can unregister it.
     */
    private fun registerFinishReceiver() {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                finish()
            }
        }

        val filter = IntentFilter("com.jaltanex.celebs.private_call_request.abc_123_21dfdf1255")
        registerReceiver(receiver, filter)
    }

    /**
     * Must run after ratecards is filled. The adapter gets a snapshot array of it, while the tap
     * handler and the preselection loop index the live list.
     */
    private fun setupDurationSelector() {
        lpSelectDuration.setAdapter(
            CustomDurationArrayAdapter(
                context = this,
                durationList = ratecards.toTypedArray(),
                itemView = R.layout.item_select_occasion
            )
        )

        lpSelectDuration.setOnItemClickListener(
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    i: Int,
                    l: Long
                ) {
                    Log.d(TAG, "onItemClick")
                    // Row position i maps to ratecards[i] because the adapter was built from that
                    // list in the same order; the field, the submit label and selectedDuration are
                    // all updated from it.
                    val rc = ratecards[i]
                    findViewById<TextView>(R.id.tv_duration)
                        .text = "${rc?.duration} minutes"

                    findViewById<TextView>(R.id.tv_submit)
                        .text =
                        getString(R.string.str_private_call_label_request) + "${rc?.coins}"

                    selectedDuration = rc?.duration!!
                    selectedDurationPosition = i
                    lpSelectDuration.dismiss()
                }

            }

        )

        lpSelectDuration.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Log.d(TAG, "onItemSelected")

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                Log.d(TAG, "onNothingSelected")

            }
        })

        lpSelectDuration.anchorView = findViewById(R.id.tv_duration)

        // preselect the default rate card
        for (itemIndex in 0 until ratecards.size) {
            // Only the first card flagged default_ratecard is applied. With none flagged, the
            // duration field keeps its layout text and selectedDuration keeps its current value
            // until a tap.
            if (ratecards[itemIndex].default_ratecard) {
                lpSelectDuration.setSelection(itemIndex)
                selectedDuration = ratecards[itemIndex].duration
                findViewById<TextView>(R.id.tv_duration)
                    .text = "${ratecards[itemIndex].duration} minutes"

                findViewById<TextView>(R.id.tv_submit)
                    .text =
                    getString(R.string.str_private_call_label_request) + "${ratecards[itemIndex].coins}"

                break
            }
        }

        findViewById<TextView>(R.id.tv_duration)
            .setOnClickListener {
                // Tapping the field toggles the popup; with one rate card a tap can only close it.
                if (!lpSelectDuration.isShowing) {
                    if (ratecards.size > 1) {
                        lpSelectDuration.show()
                    }
                } else {
                    lpSelectDuration.dismiss()
                }
            }
    }

    /**
     * The language popup lists the artist's languages; with none, the language field is hidden.
     */
    private fun setupLanguageSelector() {
        val langs = languages
        if (langs.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_pref_lang).visibility = View.GONE
            return
        }
        lpSelectLanguage.setAdapter(CustomArrayAdapter(this, R.layout.item_pref_lang, langs.toTypedArray()))
        // Taps go to LangItemClickListener, which fills the field and sets
        // selectedLanguagePosition, used at submit.
        lpSelectLanguage.setOnItemClickListener(LangItemClickListener(this))
        lpSelectLanguage.setOnItemSelectedListener(LangItemSelectedListener(this))
        lpSelectLanguage.anchorView = findViewById(R.id.tv_pref_lang)
        findViewById<TextView>(R.id.tv_pref_lang).setOnClickListener(LangClickListener(this))
    }

    /**
     * Checks run in the order email, phone, message, terms, and the first failure shows a long
     * toast and returns. Only when all pass does hasCoins choose between posting the request and
     * showing a recharge dialog.
     */
    private fun validateAndSubmit(hasCoins: Boolean) {
        val etEmail = findViewById<EditText>(R.id.et_email)
        val userEmail = etEmail.text.toString()
        if (userEmail.isBlank() || !Utils.isValidEmail(userEmail)) {
            Toast.makeText(this, "Please enter a valid email ID", Toast.LENGTH_LONG).show()
            return
        }

        val phone = findViewById<EditText>(R.id.et_phone_num)
        val userPhone = phone.text.toString()
        // matches needs the whole string to be 7 to 15 digits: "9876543210" passes, while "98765"
        // or "+919876543210" fail.
        if (userPhone.isBlank() || !userPhone.matches(Regex("((\\d){7,15})"))) {
            Toast.makeText(this, "Please enter a valid mobile number", Toast.LENGTH_LONG).show()
            return
        }

        val phoneCode = findViewById<TextView>(R.id.tv_phone_code)
        // For example "+91" becomes "91"; text without a leading "+" is kept as is.
        val selectedPCode = phoneCode.text.toString().removePrefix("+")

        val msg = findViewById<EditText>(R.id.et_write_message)
        val userMessage = msg.text.toString()
        if (userMessage.isBlank()) {
            Toast.makeText(
                this,
                "Please enter a message for ${getString(R.string.str_celeb_first_name)}",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        val cbTerms = findViewById<CheckBox>(R.id.cb_terms)
        if (!cbTerms.isChecked) {
            Toast.makeText(
                this,
                getString(R.string.activity_greeting_options_error_agree_to_terms),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        if (hasCoins) {
            val map: HashMap<String, Any> = HashMap()
            map["mobile_code"] = selectedPCode
            map["mobile"] = userPhone
            map["email"] = userEmail
            map["artist_id"] = "YOUR_ARTIST_ID"
            // language_id is sent only when the field no longer shows the placeholder label. Its
            // text is set only by LangItemClickListener, which stores selectedLanguagePosition at
            // the same time, so the index refers to a tapped row.
            if (findViewById<TextView>(R.id.tv_pref_lang).text.toString() !=
                getString(R.string.activity_request_private_call_select_lang_label)
            ) {
                map["language_id"] = languages!![selectedLanguagePosition]._id
            }
            // Duration in minutes from selectedDuration, for example 15 after picking a 15-minute
            // rate card.
            map["duration"] = selectedDuration
            submitRequest(map)
        } else {
            Utils.showRechargeDialog(
                this,
                "Recharge",
                "Not Enough Coins",
                "Please recharge and try again"
            )
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 12 dp at density 1.33 is 15.96,
     * plus 0.5 is 16.46, giving 16.
     */
    private fun dpToPx(dp: Float): Int {
        val displayMetrics: DisplayMetrics = this.resources.displayMetrics
        val px = dp * displayMetrics.density
        return (px + .5f).toInt()
    }

    /**
     * Shows a loader, then posts the map with the stored auth_token, or an empty string when none
     * is saved. Every outcome dismisses the loader before reacting.
     */
    private fun submitRequest(map: HashMap<String, Any>) {
        val loader = CustomProgressBar(
            this,
            "Loading..."
        )
        loader.show()
        val pref = PPSharedPreference.getInstance()
        val auth_key = pref.getPreferences().getString("auth_token", "")

        val postApi = PostApiClient.getApi().requestPrivateCall(
            auth_key,
            map
        )

        postApi.enqueue(object : RestCallBack<RequestPrivateCallModel>() {
            override fun onSuccess(response: Response<RequestPrivateCallModel>) {
                val resp = response.body()
                val userInfo = SingletonUserInfo.getInstance()
                val coins = userInfo.artistConfig.private_video_call.coins.toString()

                // Retrofit returns a body only for 2xx responses, so a null body covers failed
                // HTTP codes and empty bodies. The non-200 branch below is reached for other 2xx
                // codes and shows the server's message.
                if (resp != null) {
                    if (response.code() == 200) {
                        // On success the wallet balance is replaced by the server's
                        // coin_after_transaction before the booked screen opens and this one
                        // finishes.
                        if (!resp.error) {
                            loader.dismiss()

                            val coinsAfter = resp.data.coin_after_transaction

                            userInfo.setWalletBalance(coinsAfter.toString())

                            PrivateCallBookedActivity.launch(this@RequestPrivateCallActivity, resp)
                            finish()
                        } else {
                            loader.dismiss()
                            val errorMessages = resp.error_messages

                            // Only the first server error message is shown; a null list, an empty
                            // list or an empty first message falls back to the generic toast.
                            if (errorMessages != null && errorMessages.isNotEmpty() && errorMessages[0].isNotEmpty()) {
                                Utils.showMessage(this@RequestPrivateCallActivity, errorMessages[0])
                            } else {
                                Toast.makeText(
                                    this@RequestPrivateCallActivity,
                                    R.string.txt_something_wrong,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else {
                        loader.dismiss()
                        Toast.makeText(
                            this@RequestPrivateCallActivity,
                            resp.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    loader.dismiss()

                    Toast.makeText(
                        this@RequestPrivateCallActivity,
                        R.string.txt_something_wrong,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Call errors get a generic toast plus a "Failed" purchase event carrying the private
            // call's coin price and the error code and message.
            override fun onError(errorCode: Int, error: String) {
                loader.dismiss()

                Toast.makeText(
                    this@RequestPrivateCallActivity,
                    R.string.txt_something_wrong,
                    Toast.LENGTH_SHORT
                ).show()
                val userInfo = SingletonUserInfo.getInstance()
                val coins = userInfo.artistConfig.private_video_call.coins.toString()
                MoEngageUtil.trackShoutoutPurchase(
                    coins,
                    "Failed",
                    "Error code: $errorCode, error message: $error"
                )
            }
        }
        )


    }


    /**
     * Rows are built from item_pref_lang and its tv_selected_lang view whatever itemView was
     * passed, since itemView only reaches ArrayAdapter; the array must be non-null or construction
     * throws.
     */
    class CustomDurationArrayAdapter(
        context: Context,
        itemView: Int,
        private val durationList: Array<ArtistConfig.PrivateVideoCall.Ratecard>?
    ) : ArrayAdapter<ArtistConfig.PrivateVideoCall.Ratecard>(
        context,
        itemView,
        durationList!!
    ) {

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // Reuses a recycled row when given one, else inflates a new row; each row shows the
            // card's duration, so 30 becomes "30 minutes".
            var cv = convertView
            cv = if (cv == null) {
                val inflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                inflater.inflate(R.layout.item_pref_lang, null)
            } else cv
            val artistLanguage = cv?.findViewById<View>(R.id.tv_selected_lang) as TextView
            val rc = durationList?.get(position)
            artistLanguage.text = "${rc!!.duration} minutes"
            return cv
        }
    }

    /**
     * Same row scheme as the duration adapter, but each row shows a language's name; a null array
     * throws on construction.
     */
    class CustomArrayAdapter(
        context: Context,
        itemView: Int,
        private var languageArray: Array<Artist_languages>?
    ) : ArrayAdapter<Artist_languages>(
        context,
        itemView,
        languageArray!!
    ) {

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            var cv = convertView
            cv = if (cv == null) {
                val inflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                inflater.inflate(R.layout.item_pref_lang, null)
            } else cv
            val artistLanguage = cv?.findViewById<View>(R.id.tv_selected_lang) as TextView
            val lang = languageArray?.get(position)
            artistLanguage.text = lang!!.name
            return cv
        }
    }
}

/*
 * Shows one wardrobe item passed in through the launching intent and lets the user buy it with
 * wallet coins by filling in a delivery form. onCreate reads the item, binds the views in
 * initViews, then fills the photo pager or the no-media placeholder. The Buy click runs in order:
 * the stored-user check, form validation, a wallet balance comparison, and then submitPurchase,
 * which posts the form through the API client. The callback updates the shared wallet balance on
 * success. Each outcome, including back-out and low balance, is reported through MoEngageUtil
 * tracking calls.
 */
package com.jaltanex.celeb.wardrobe

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.ViewPager
import com.jaltanex.celeb.R
import com.jaltanex.celeb.RazrApplication
import com.jaltanex.celeb.activity.RazrActivity
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.interfaces.ClickItemPosition
import com.jaltanex.celeb.livestreaming.rtm.utils.GetIpAddressOfNetwork
import com.jaltanex.celeb.models.WardrobeList
import com.jaltanex.celeb.models.WardrobeResponse
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.CountryCustomDialog
import com.jaltanex.celeb.utils.MoEngageUtil
import com.jaltanex.celeb.utils.TextViewUtils
import com.jaltanex.celeb.utils.Utils
import com.jaltanex.celeb.utils.WebViewDialog
import com.google.android.material.tabs.TabLayout
import retrofit2.Response
import java.util.Locale

class WardrobeDetailsActivity : RazrActivity(), View.OnClickListener {

    /**
     * Set to this activity in onCreate and used as the context for toasts, resources, dialogs and
     * the purchase callback.
     */
    private var context: Context? = null
    private lateinit var wardrobeData: WardrobeList
    /**
     * Sent as address_type whenever the work radio button is not checked; nothing in this class
     * changes it from "home".
     */
    private var addressType: String = "home"

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var detailsCard: CardView
    private lateinit var buyButton: Button
    private lateinit var soldOutIcon: ImageView
    private lateinit var backArrow: ImageView
    private lateinit var toolbarTitle: TextView
    private lateinit var photosAdapter: AdapterWardrobePhotos
    private lateinit var noImageView: ImageView
    private lateinit var nameView: TextView
    private lateinit var coinsView: TextView
    private lateinit var sizeView: TextView
    private lateinit var phoneCodeView: TextView
    private lateinit var materialView: TextView
    private lateinit var occasionView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var termsView: TextView
    private lateinit var deliveryDetailsView: TextView
    private lateinit var dvNoteView: TextView
    private lateinit var nameInput: EditText
    private lateinit var addressInput: EditText
    private lateinit var pincodeInput: EditText
    private lateinit var phoneInput: EditText
    private lateinit var emailInput: EditText
    private lateinit var addressTypeGroup: RadioGroup
    private lateinit var workRadio: RadioButton
    private lateinit var homeRadio: RadioButton
    private lateinit var giftCheckBox: CheckBox


    companion object {
        /**
         * Starts the screen with the item stored as an extra under the key "data", the same key
         * onCreate reads back.
         */
        @JvmStatic
        fun launch(callingActivity: Activity, data: WardrobeList) {
            val intent = Intent(callingActivity, WardrobeDetailsActivity::class.java)
            intent.putExtra("data", data)
            callingActivity.startActivity(intent)
        }
    }

    /**
     * The order matters: wardrobeData must be read before initViews, which fills views from it,
     * and initViews must run before the click listeners and media setup touch the lateinit views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wardrobe_details)

        context = this
        wardrobeData = intent.getParcelableExtra("data")
        initViews()
        setClickListeners()

        // A non-empty media list gets a photo adapter, and the tab layout is bound to the pager as
        // page indicators. A null or empty list shows the placeholder image and hides the pager.
        if (wardrobeData.media != null && wardrobeData.media!!.size > 0) {
            noImageView.visibility = View.GONE
            viewPager.visibility = View.VISIBLE
            photosAdapter = AdapterWardrobePhotos(this, wardrobeData.media)
            viewPager.adapter = photosAdapter
            tabLayout.setupWithViewPager(viewPager, true)
        } else {
            noImageView.visibility = View.VISIBLE
            viewPager.visibility = View.GONE
        }

    }

    private fun initViews() {
        viewPager = findViewById(R.id.viewpager)
        tabLayout = findViewById(R.id.tab_layout)
        buyButton = findViewById(R.id.btn_buy)
        toolbarTitle = findViewById(R.id.tv_toolbar_title)
        backArrow = findViewById(R.id.iv_back_arrow)
        phoneCodeView = findViewById(R.id.tv_phone_code)
        nameView = findViewById(R.id.tv_name)
        coinsView = findViewById(R.id.tv_coins)
        sizeView = findViewById(R.id.tv_size)
        materialView = findViewById(R.id.tv_material)
        occasionView = findViewById(R.id.tv_occasion)
        descriptionView = findViewById(R.id.tv_description)
        nameInput = findViewById(R.id.et_name)
        addressInput = findViewById(R.id.et_address)
        pincodeInput = findViewById(R.id.et_pincode)
        phoneInput = findViewById(R.id.et_phone)
        emailInput = findViewById(R.id.et_email)
        addressTypeGroup = findViewById(R.id.radiogroup)
        workRadio = findViewById(R.id.rb_work)
        homeRadio = findViewById(R.id.rb_home)
        giftCheckBox = findViewById(R.id.cb_gift)
        termsView = findViewById(R.id.tv_terms_conditions)
        deliveryDetailsView = findViewById(R.id.tv_delivery_details)
        soldOutIcon = findViewById(R.id.iv_soldout)
        detailsCard = findViewById(R.id.cv_details)
        noImageView = findViewById(R.id.tv_no_media)
        dvNoteView = findViewById(R.id.tv_dvnote)
        // The delivery note has three levels of priority. A non-empty delivery_note in the artist
        // config is shown as plain text. Failing that, the remote config message is rendered as
        // HTML. If both are empty, the note and its label are hidden.
        val configData = SingletonUserInfo.getInstance().artistConfig

        if (configData.wardrobe != null) {
            if (configData.wardrobe!!.delivery_note != null && configData.wardrobe!!.delivery_note!!.isNotEmpty()){
                deliveryDetailsView.text = configData.wardrobe!!.delivery_note!!
            } else {
                setDeliveryFallback()
            }
        } else {
            setDeliveryFallback()
        }

        if (wardrobeData.name != null) {
            toolbarTitle.text = wardrobeData.name
            nameView.text = wardrobeData.name
        }
        if (wardrobeData.coins != null) coinsView.text = wardrobeData.coins
        // An item with a null or empty description hides the whole details card, not only the
        // description text.
        if (wardrobeData.description != null && wardrobeData.description!!.isNotEmpty()) descriptionView.text = wardrobeData.description
        else detailsCard.visibility = View.GONE
        // Only the exact value "yes" marks the item sold out. The sold-out badge is shown, and the
        // Buy button is disabled and tinted grey, so onClick never receives btn_buy.
        if (wardrobeData.outofstock == "yes") {
            soldOutIcon.visibility = View.VISIBLE
            buyButton.isEnabled = false
            buyButton.isClickable = false
            buyButton.backgroundTintList = context?.resources?.getColorStateList(R.color.grey_color)
        }
        setupTermsText()
    }

    // Uses the remote config note when the artist config has no delivery note
    private fun setDeliveryFallback(){
        val text = RazrApplication.remoteConfig.getString("messageWardrobeDeliveryNote")
        if (text.isNotEmpty()) {
            // FROM_HTML_MODE_LEGACY separates block elements with blank lines, so HTML markup in
            // the remote note is rendered rather than shown as tags.
            deliveryDetailsView.text =HtmlCompat.fromHtml(RazrApplication.remoteConfig.getString("messageWardrobeDeliveryNote"), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            deliveryDetailsView.visibility = View.GONE
            dvNoteView.visibility = View.GONE
        }
    }

    /**
     * The activity is the single listener for all four views, and onClick dispatches on the view
     * id.
     */
    private fun setClickListeners() {
        buyButton.setOnClickListener(this)
        termsView.setOnClickListener(this)
        backArrow.setOnClickListener(this)
        phoneCodeView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_buy -> {
                // Because of short-circuit &&, the form is not validated at all when no user data
                // is stored, and the click then does nothing visible.
                if (SingletonUserInfo.getInstance().isUserDataStored && validateInputs()) {
                    val balance = SingletonUserInfo.getInstance().walletBalance
                    // Both values are converted to Long before comparing. For example, a balance
                    // of 500 and a price of 450 go on to submitPurchase, while a balance of 400
                    // triggers the insufficient-balance tracking and dialog.
                    if (balance.toLong() >= wardrobeData.coins.toLong()) {
                        submitPurchase()
                    } else {
                        MoEngageUtil.trackEventPurchase(null, wardrobeData._id, wardrobeData.name?:"",wardrobeData.coins, "Failed", "Not Enough Balance")
                        Utils.showInsufficientBalance(context, wardrobeData)
                    }
                }
            }
            R.id.iv_back_arrow -> {
                // A cancellation is tracked only when the value is exactly "no". Sold-out items
                // and any other value just close the screen.
                if (wardrobeData.outofstock == "no") {
                    MoEngageUtil.trackWardrobePurchase(wardrobeData.coins, "Cancelled", "User pressed back button")
                }
                finish()
            }
            R.id.tv_terms_conditions -> openTermsAndConditions()
            // The country dialog opens only when the country list is non-empty.
            R.id.tv_phone_code -> Utils.getCountryList(applicationContext).let {
                if (it.isNotEmpty()) {
                    CountryCustomDialog(this, it, object : ClickItemPosition {
                        override fun onItemClick2(position: Int, id: Int, data: Any?) {
                            // Each picked row arrives as a string array whose element at index 1
                            // is prefixed with "+". For example, "44" is shown as "+44", and
                            // submitPurchase later prepends that text to the phone number.
                            val code = (data as Array<String>)
                            val phonecode = "+" + code[1]
                            phoneCodeView.text = phonecode
                        }
                    }).show()
                }
            }
        }
    }

    /**
     * Fields are checked in order: name, phone, email. It returns at the first failure, so only
     * one error appears per tap. Empty phone and email raise a toast, while bad formats mark the
     * field itself.
     */
    private fun validateInputs(): Boolean {
        if (TextUtils.isEmpty(nameInput.text.trim())) {
            TextViewUtils.showError(nameInput, "Name must not be empty", true)
            return false
        } else if (!nameInput.text.trim().toString().matches("^[a-zA-Z0-9.? ]*".toRegex())) {
            TextViewUtils.showError(nameInput, "Invalid Name", true)
            return false
        } else if (TextUtils.isEmpty(phoneInput.text.trim())) {
            Toast.makeText(context, "Phone must not be empty", Toast.LENGTH_SHORT).show()
            return false
        } else if (!phoneInput.text.trim().toString().matches("((\\d){7,15})".toRegex())) {
            TextViewUtils.showError(phoneInput, "Mobile number should contain 10 digits", true)
            return false
        } else if (TextUtils.isEmpty(emailInput.text.trim())) {
            Toast.makeText(context, "Email must not be empty", Toast.LENGTH_SHORT).show()
            return false
        } else if (!Utils.isValidEmail(emailInput.text.trim().toString())) {
            TextViewUtils.showError(emailInput, "Invalid email", true)
            return false
        }
        return true
    }

    /**
     * Collects the delivery form into a map and posts it with the saved auth token. An empty
     * string is sent when no token is stored.
     */
    private fun submitPurchase() {
        val form = HashMap<String, String>()
        form["artist_id"] = "YOUR_ARTIST_ID"
        form["product_id"] = wardrobeData._id
        form["platform"] = "android"
        form["v"] = "1.0.0"
        form["ip"] = GetIpAddressOfNetwork(context).getIpAddress()
        form["delivery_name"] = nameInput.text.toString().trim()
        val code = phoneCodeView.text.toString()
        // The mobile number is the shown country code joined directly to the digits. For example,
        // "+91" and "9876543210" become "+919876543210".
        form["delivery_mobile"] = code + phoneInput.text.toString().trim()
        // The email is lower-cased with the device locale and then trimmed before sending.
        form["delivery_email"] = emailInput.text.toString().lowercase(Locale.getDefault()).trim()
        form["delivery_address"] = addressInput.text.toString().trim()
        form["delivery_pincode"] = pincodeInput.text.toString().trim()
        form["address_type"] = if (workRadio.isChecked) "work" else addressType
        // Sent as the text "true" or "false".
        form["is_gift"] = giftCheckBox.isChecked.toString()
        val call = PostApiClient.getApi().purchaseProduct(PPSharedPreference.getInstance().preferences.getString("auth_token", ""), "1.0.0", form)
        call.enqueue(object: RestCallBack<WardrobeResponse>() {
            override fun onSuccess(response: Response<WardrobeResponse>) {
                val res = response.body()
                if (res != null) {
                    // Checked in order: an error flag shows and tracks the first error message;
                    // otherwise status_code 200 counts as success; any other code shows the server
                    // message. A null body falls to the generic error below.
                    if (res.error) {
                        Toast.makeText(context, res.error_messages[0], Toast.LENGTH_SHORT).show()
                        MoEngageUtil.trackWardrobePurchase(wardrobeData.coins, "Failed", res.error_messages[0])
                    } else {
                        if (res.status_code == 200) {
                            // Stores the balance returned by the server after the transaction, so
                            // later balance checks in the Buy click use the updated value.
                            SingletonUserInfo.getInstance().walletBalance = res.data.purchase.coins_after_txn
                            Utils.showPurchaseSuccess(context)
                            MoEngageUtil.trackWardrobePurchase(wardrobeData.coins, "Success", "")
                        } else {
                            Toast.makeText(context, res.message, Toast.LENGTH_SHORT).show()
                            MoEngageUtil.trackWardrobePurchase(wardrobeData.coins, "Failed", "HTTP status code is NOT 200")
                        }
                    }
                } else {
                    Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                    MoEngageUtil.trackWardrobePurchase(wardrobeData.coins, "Failed", "Response body is NULL")
                }
            }
            // Transport or HTTP failures reported by RestCallBack show the generic error and
            // record both the code and the message in tracking.
            override fun onError(errorCode: Int, errorMessage: String) {
                Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                MoEngageUtil.trackWardrobePurchase(wardrobeData.coins, "Failed", "Error code: ${errorCode}, error message: ${errorMessage}")
            }
        })
    }

    /**
     * Builds the disclaimer with a blue, underlined clickable span. LinkMovementMethod is what
     * makes the span respond to taps inside the TextView.
     */
    private fun setupTermsText() {
        val text = context!!.resources.getString(R.string.str_disclaimer_wardrobe)
        val spanText: Spannable = SpannableString(text)
        // The last 18 characters of the disclaimer open the terms and conditions
        spanText.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                // The span opens the terms URL directly, without the blank check that
                // openTermsAndConditions performs.
                WebViewDialog(context!!, SingletonUserInfo.getInstance().termsConditionsUrl).show()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@WardrobeDetailsActivity, R.color.blue_color)
                ds.isUnderlineText = true
            }
        }, text.length - 18, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        termsView.text = spanText
        termsView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Handles clicks on the terms view itself. A blank URL shows an error toast instead of an
     * empty web dialog.
     */
    private fun openTermsAndConditions() {
        val link = SingletonUserInfo.getInstance().termsConditionsUrl
        if (link.isNotBlank()) {
            WebViewDialog(this, link).show()
        } else {
            Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
        }
    }
}

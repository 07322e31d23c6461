/*
 * Runs the login screen, where a user either types an email or phone number to request a one-time
 * code, or signs in with Facebook or Google. Typing in either field runs one shared text watcher,
 * which enables Next only while the active field holds a valid value. Next fills requestParams and
 * sends the OTP request, then opens OtpVerificationActivityV2 with those params. The Facebook and
 * Google paths each end in a callback that refills requestParams with the provider's identity and
 * calls requestLogin. requestLogin stores the token, user data and local tables, opens HomeScreen
 * and finishes this activity; requestParams and the login_type preference are the state shared by
 * all these paths.
 */
package com.jaltanex.celeb.profilegamification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.jaltanex.celeb.R
import com.jaltanex.celeb.activity.HomeScreen
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.interfaces.ClickItemPosition
import com.jaltanex.celeb.models.Login
import com.jaltanex.celeb.models.ResponseData
import com.jaltanex.celeb.models.sqlite.Likes
import com.jaltanex.celeb.models.sqlite.Purchases
import com.jaltanex.celeb.models.sqlite.Stickers
import com.jaltanex.celeb.retrofit.ApiClient
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.BranchUtil
import com.jaltanex.celeb.utils.CountryCustomDialog
import com.jaltanex.celeb.utils.FirebaseAnalyticsUtil
import com.jaltanex.celeb.utils.MoEngageUtil
import com.jaltanex.celeb.utils.SqliteDBHandler
import com.jaltanex.celeb.utils.Utils
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.gson.Gson
import java.util.Locale
import retrofit2.Response

/**
 * The activity is its own radio-group and click listener, so onCheckedChanged and onClick tell the
 * source apart by view id instead of using separate listener objects.
 */
class LoginActivityV2 : AppCompatActivity(), RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    lateinit var rbEmail: RadioButton
    lateinit var rbPhone: RadioButton
    lateinit var radioGroup: RadioGroup
    lateinit var layoutMobile: LinearLayout
    lateinit var tvPhoneCode: TextView
    lateinit var tvTacLabel: TextView
    lateinit var etPhone: EditText
    lateinit var etEmail: EditText
    lateinit var btnNext: Button
    lateinit var btnFacebookLogin: ImageButton
    lateinit var btnGoogleLogin: ImageButton
    /**
     * One watcher instance is attached to both the phone and email fields; initTextWatcher must
     * run before addTextListeners, or the lateinit access throws.
     */
    lateinit var textWatcher: TextWatcher
    /**
     * Created in bindViews, so it stays null only if a callback fires before onCreate has run.
     */
    var progressBar: CustomProgressBar? = null
    /**
     * Stays null until loginWithFacebook creates it; until then onActivityResult forwards nothing
     * to the Facebook SDK.
     */
    var callbackManager: CallbackManager? = null

    var accessToken: AccessToken? = null
    /**
     * Set true when a current Facebook token exists and has not expired, and in that case the old
     * session is logged out before a new login starts.
     */
    var tokenExpired = false

    lateinit var googleSignInClient: GoogleSignInClient
    lateinit var googleSignInOptions: GoogleSignInOptions
    lateinit var firebaseAuth: FirebaseAuth

    lateinit var context: Context

    val TAG = "LoginActivityV2"
    private val referrerKey = "referrer_customer_id"

    val className = LoginActivityV2::class.java.simpleName
    /**
     * Shared request body, rebuilt from scratch by the Next button, the Facebook graph callback
     * and the Google auth listener, then read by sendOtp or requestLogin and passed on to the OTP
     * screen.
     */
    val requestParams: HashMap<String, String> = HashMap()

    /**
     * Matched in onActivityResult to recognise the result of the Google sign-in intent started in
     * loginWithGoogle.
     */
    private val requestCodeGoogleSignIn = 1

    /**
     * Both callbacks work out which field changed by comparing the changed text's hash code with
     * each field's current Editable, then pass the trimmed text and a phone-or-email flag to
     * updateNextButton.
     */
    private fun initTextWatcher() {
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // beforeTextChanged sees the text as it was before the edit, so the button state
                // left after a keystroke is the one set by onTextChanged below.
                when (s.hashCode()) {
                    etPhone.text.hashCode() -> {
                        updateNextButton(s.trim(), true)
                    }
                    etEmail.text.hashCode() -> {
                        updateNextButton(s.trim(), false)
                    }
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                when (s.hashCode()) {
                    etPhone.text.hashCode() -> {
                        updateNextButton(s.trim(), true)
                    }
                    etEmail.text.hashCode() -> {
                        updateNextButton(s.trim(), false)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        }
    }

    /**
     * Initialize all views
     */
    private fun bindViews() {

        rbEmail = findViewById(R.id.rb_email)
        rbPhone = findViewById(R.id.rb_phone)
        radioGroup = findViewById(R.id.radio_group)
        layoutMobile = findViewById(R.id.layout_mobile)
        tvPhoneCode = findViewById(com.sapnasappuofficialapp.R.id.tv_phone_code)
        tvTacLabel = findViewById(R.id.tv_tac_label)
        etPhone = findViewById(R.id.et_phone)
        etEmail = findViewById(com.sapnasappuofficialapp.R.id.et_email)
        btnNext = findViewById(R.id.btn_next)
        btnFacebookLogin = findViewById(R.id.btn_facebook_login)
        btnGoogleLogin = findViewById(R.id.btn_google_login)

        // Next starts with the grey background and only switches to the highlighted one once
        // updateNextButton sees a valid value.
        btnNext.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)

        progressBar = CustomProgressBar(this, "Loading")

    }

    /**
     * Sends requestParams as a social login; the activity checks guard against showing the
     * progress bar or starting a request on a screen that is already closing.
     */
    fun requestLogin() {
        if (!isDestroyed && !isFinishing) {
            progressBar?.show()
            val postApiClient = PostApiClient.getApi()
            postApiClient?.socialLogin(requestParams, "1.0.0")?.enqueue(object : RestCallBack<Login>() {
                override fun onSuccess(response: Response<Login>?) {
                    // The progress bar is dismissed before the body is inspected, so every branch
                    // below leaves it hidden.
                    progressBar!!.dismiss()
                    val login: Login? = response!!.body()
                    val identity = requestParams["identity"]

                    if (login != null) {
                        // An error flag wins over the status code: the first server message is
                        // shown and nothing is stored.
                        if (login.error) {
                            Utils.showToast(this@LoginActivityV2, login.error_messages[0])
                            return
                        }
                        if (login.status_code == 200) {
                            Utils.logEvent(className, "Login via $identity", "Success")
                            // The token and the first-login flag go into shared preferences before
                            // HomeScreen starts, so the next screen can read them.
                            PPSharedPreference.getInstance().getPreferences().edit().putString("auth_token", login.data.token).apply()
                            PPSharedPreference.getInstance().getPreferences().edit().putBoolean("login_first_time", true).apply()

                            val reward = login.data.reward
                            // A reward is handed over through HomeScreen's static field, not the
                            // intent; a null reward leaves whatever value it already held.
                            if (reward != null) {
                                HomeScreen.pendingReward = reward
                            }

                            SingletonUserInfo.getInstance().setUserData(login.data.customer)
                            saveLocalData(login.data)
                            val metaids = login.data.metaids
                            // The room id is stored only when metaids exists and its
                            // directline_room_id is non-empty.
                            if (metaids != null && !TextUtils.isEmpty(metaids.directline_room_id)) {
                                PPSharedPreference.getInstance().getPreferences().edit().putString("room_id", login.data.metaids.directline_room_id).apply()
                            }

                            val intent = Intent(this@LoginActivityV2, HomeScreen::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)

                            MoEngageUtil.identifyUser(applicationContext)
                            sendLoginAnalytics(login.data?.new_user!!, "Success", "")
                            BranchUtil.getInstance().setUserIdentity(login.data.customer._id)
                            BranchUtil.getInstance().logLoginEvent(applicationContext, "Login", identity)
                            MoEngageUtil.trackDeactivateAccount(applicationContext, login.data.re_loggedin)
                            FirebaseAnalyticsUtil.logLogin(identity)
                            // Finishing removes the login screen, so Back from HomeScreen does not
                            // return here.
                            finish()
                        } else {
                            // Any non-200 status without the error flag shows the first server
                            // message and is reported to analytics as a failure with that status
                            // code.
                            Toast.makeText(context, login.error_messages[0], Toast.LENGTH_SHORT).show()
                            sendLoginAnalytics(login.data?.new_user!!, "Failed", "response status_code " + login.status_code)
                        }
                    } else {
                        // An empty response body gets a generic message, and analytics records it
                        // as a failed login of an existing user.
                        Toast.makeText(context, getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show()
                        sendLoginAnalytics(false, "Failed", "response body is NULL")
                        Utils.logEvent(className, "Login via $identity", "Error : " + response.message())
                        progressBar!!.dismiss()
                    }
                }

                // Transport or HTTP errors from RestCallBack land here; the message is logged,
                // shown and sent to analytics.
                override fun onError(code: Int, msg: String?) {
                    progressBar?.dismiss()
                    Log.e(getLogTag(), msg)
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    sendLoginAnalytics(false, "Failed", msg!!)
                }
            })
        }
    }

    /**
     * Turns the two phrases inside the terms label into clickable links that open their URLs, read
     * from SingletonUserInfo, in a web view.
     */
    private fun setupTermsLinks() {
        val termsLabel = tvTacLabel.text.toString()
        val ss = SpannableString(termsLabel)
        makeClickableSpan(ss, "Terms & Conditions") {
            Utils.openWebView(applicationContext, SingletonUserInfo.getInstance()?.getTermsConditionsUrl(),
                    getString(R.string.str_terms_conditions));
        }

        makeClickableSpan(ss, "Privacy Policy") {
            Utils.openWebView(applicationContext, SingletonUserInfo.getInstance()?.getPrivacyPolicyUrl(),
                    getString(R.string.str_privacy_policy));
        }
        tvTacLabel.text = ss
        // LinkMovementMethod is what routes taps inside the TextView to the ClickableSpans;
        // without it the spans draw but do nothing.
        tvTacLabel.movementMethod = LinkMovementMethod.getInstance()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook callback manager first, because the Facebook login
        // started in loginWithFacebook returns through this method.
        callbackManager?.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestCodeGoogleSignIn) {

            // getResult throws ApiException when sign-in fails or is cancelled, which the catch
            // turns into a toast.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                val account = task.getResult(ApiException::class.java);
                // A signed-in account moves on to the Firebase step, which leads to requestLogin.
                if (account != null) {
                    firebaseAuthWithGoogle(account)
                }
            } catch (e: com.google.android.gms.common.api.ApiException) {
                Toast.makeText(this, "Google sign in failed:(", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Shows only the input that fits the chosen mode and empties the hidden one.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (group?.checkedRadioButtonId) {

            R.id.rb_email -> {
                layoutMobile.visibility = View.GONE
                etEmail.visibility = View.VISIBLE

                // Clearing the hidden field fires the shared watcher, so the Next button is
                // re-checked for that field and a value typed under the other mode is not sent
                // later.
                etPhone.text?.clear()
            }

            R.id.rb_phone -> {
                layoutMobile.visibility = View.VISIBLE
                etEmail.visibility = View.GONE

                etEmail.text?.clear()
            }
        }
    }

    /**
     * Dispatches taps on the country code, Next, Facebook and Google views by id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.sapnasappuofficialapp.R.id.tv_phone_code -> {
                val countryList: ArrayList<Array<String>> = Utils.getCountryList(applicationContext)
                if (countryList.isNotEmpty()) {
                    // Each country entry is a string array whose element at index 1 is the dialing
                    // code, so an entry holding "91" there sets the label to "+91".
                    val countryCustomDialog = CountryCustomDialog(this, countryList, ClickItemPosition { pos, type, data ->
                        val countryCode = data as Array<*>
                        tvPhoneCode.text = "+" + countryCode[1]
                    })
                    countryCustomDialog.show()
                }
            }
            R.id.btn_next -> {
                // The map is emptied first so keys from a previous attempt or another login path
                // are not sent again.
                requestParams.clear()

                when (radioGroup.checkedRadioButtonId) {

                    R.id.rb_email -> {
                        requestParams.put("identity", "email")

                        val str_email = etEmail.text.toString().trim().toLowerCase(Locale.getDefault())
                        requestParams.put("email", str_email)
                        requestParams.put("activity", "login")

                    }

                    R.id.rb_phone -> {
                        requestParams.put("identity", "mobile")

                        val str_phone = etPhone.text.toString().trim()
                        // The country code is sent as it is shown, including its leading plus
                        // sign.
                        val str_phone_country_code = tvPhoneCode.text.toString().trim()

                        requestParams.put("mobile", str_phone)
                        requestParams.put("mobile_code", str_phone_country_code)
                        requestParams.put("activity", "login")

                    }
                }

                // The double-click guard only skips sending; the params above are rebuilt on every
                // tap.
                if (!Utils.isDoubleClick())
                    sendOtp();

            }
            R.id.btn_facebook_login -> {
                if (!Utils.isDoubleClick())
                    loginWithFacebook()
            }
            R.id.btn_google_login -> {
                if (!Utils.isDoubleClick())
                    loginWithGoogle()
            }
        }
    }

    /**
     * Order matters here: views must be bound before listeners, watchers and spans are attached,
     * and the watcher must exist before addTextListeners uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Utils.init(applicationContext)
        setContentView(R.layout.activity_login_v2);

        this.context = this
        bindViews()
        setClickListeners()
        setRadioListener()
        initTextWatcher()
        addTextListeners()
        setupTermsLinks()
        initGoogleAuth()

        fetchUserConfig()
    }

    override fun onResume() {
        super.onResume()
        Utils.logScreen(className)
    }

    /**
     * Fetches the configuration for a fixed id with the platform "android" and version "1.0.0",
     * and stores its artistconfig in SingletonUserInfo when the response is 200 with non-null
     * data.
     */
    fun fetchUserConfig() {
        ApiClient.getApi().getArtistConfig("5fa8f4c36338907a362481b2","android", "1.0.0").enqueue(object : RestCallBack<Login>(){
            override fun onSuccess(response: Response<Login>) {
                val login: Login? = response.body()
                // This log forces a non-null body, so it runs before the null checks below.
                Log.d(getLogTag(), "" + response.body()!!.data)
                progressBar!!.dismiss()
                if(login?.status_code == 200){
                    if(login.data != null) {
                        if (login.data.artistconfig != null) {
                            Log.d(getLogTag(), "onResponseSuccess: created_at -> ${login.data.artistconfig.created_at}")
                            SingletonUserInfo.getInstance().setArtistConfig(login.data.artistconfig)
                        }else{
                            Log.d(getLogTag(),"artistconfig is NULL")
                        }
                    }else{
                        Log.d(getLogTag(),"data is NULL")
                    }
                }else{
                    Log.d(getLogTag(),"Response code is NOT 200")
                }
            }

            override fun onError(code: Int, msg: String) {
                Log.d(getLogTag(),"Error: $msg")
            }
        })
    }

    private fun loginWithFacebook() {
        if (!isDestroyed && !isFinishing) {
            progressBar?.show()
        }

        accessToken = AccessToken.getCurrentAccessToken()
        // The check is true only for a token that exists and is not expired; the existing session
        // is then logged out so the login below starts fresh.
        tokenExpired = accessToken != null && !accessToken!!.isExpired
        if (tokenExpired) {
            LoginManager.getInstance().logOut()
        }

        // A new callback manager is made on every attempt, and onActivityResult forwards to the
        // latest one.
        callbackManager = CallbackManager.Factory.create()
        // The login UI returns through onActivityResult, which reaches the callback registered
        // next, so registering after launching still gets the result.
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // After Facebook login, the Graph "me" request fetches the profile fields listed
                // below, and its callback decides whether the login continues.
                val request = GraphRequest.newMeRequest(
                        loginResult.accessToken
                ) { `object`, response ->
                    Log.d(
                            getLogTag(),
                            `object`.toString()
                    )
                    Log.d(
                            getLogTag(),
                            response.toString()
                    )

                    requestParams.clear()
                    // An email is required: a missing field, or the literal string "null", stops
                    // the flow, hides the progress bar and logs out of Facebook.
                    if (`object`.has("email") && `object`.optString("email") != "null") {

                        requestParams.put("email", `object`.optString("email"))
                        requestParams.put("identity", "facebook")
                        requestParams.put("facebook_id", `object`.optString("id"))

                        // login_type is saved so that sendLoginAnalytics can report this attempt
                        // as a Facebook login.
                        PPSharedPreference.getInstance()?.getPreferences()?.edit()?.putString("login_type", "facebook")?.apply()
                        requestLogin()

                    } else {
                        progressBar?.cancel()
                        LoginManager.getInstance().logOut()
                    }

                }
                val parameters = Bundle()
                // Only fields named here come back in the graph object; email must be among them
                // for the check above to pass.
                parameters.putString("fields", "id,name,link,email,first_name,last_name,gender")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                Log.d(
                        getLogTag(),
                        "Facebook onCancel."
                )
                progressBar?.cancel()
            }

            override fun onError(error: FacebookException) {
                Log.d(
                        getLogTag(),
                        "Facebook onError."
                )
                progressBar?.cancel()
            }
        })

    }

    /**
     * The Google client is signed out before its sign-in intent is launched, so the previously
     * signed-in account is cleared first; the result arrives in onActivityResult under
     * requestCodeGoogleSignIn.
     */
    private fun loginWithGoogle() {
        googleSignInClient.signOut()
        val signInIntent = googleSignInClient.signInIntent;
        startActivityForResult(signInIntent, requestCodeGoogleSignIn)
    }

    private fun initGoogleAuth() {
        firebaseAuth = FirebaseAuth.getInstance()

        // The ID token is requested for the web client id because firebaseAuthWithGoogle builds
        // its Firebase credential from that token.
        googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail().build()

        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions)
    }

    /**
     * Sends requestParams to the OTP endpoint with the current auth token, and on success opens
     * the verification screen with the same params.
     */
    private fun sendOtp() {
        if (!isDestroyed && !isFinishing) {
            progressBar?.show()
        }

        // A stored referrer id is attached under referrer_customer_id and then overwritten with an
        // empty string, so the next request finds nothing to attach.
        val referrerId = PPSharedPreference.getInstance()!!.getPreferences()!!.getString("referrer_id", "")
        if(referrerId!!.isNotEmpty()) {
            requestParams[referrerKey] = referrerId
            val edit = PPSharedPreference.getInstance()!!.getPreferences()!!.edit()
            edit.putString("referrer_id", "")
            edit.apply()
        }

        val postApiClient = PostApiClient.getApi()
        postApiClient?.requestOtp(SingletonUserInfo.getInstance().getAuthToken(), requestParams)?.enqueue(object : RestCallBack<Login>() {
            override fun onSuccess(response: Response<Login>?) {
                progressBar?.cancel()
                if (response != null) {
                    // Both a 200 code and a body whose error flag is false are needed to move on.
                    if (response.code() == 200 && response.body()?.error == false) {
                        val intent = Intent(context, OtpVerificationActivityV2::class.java)
                        // HashMap is Serializable, so the whole params map travels in the intent
                        // under "data".
                        intent.putExtra("data", requestParams)
                        startActivity(intent)
                    }else {
                        // Any other response shows the first error message from the body.
                        Toast.makeText(context, response.body()!!.error_messages[0], Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onError(code: Int, msg: String?) {
                progressBar?.cancel()
                Log.e(getLogTag(), msg)
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun getLogTag(): String {
        return TAG;
    }

    private fun addTextListeners() {
        etPhone.addTextChangedListener(textWatcher)
        etEmail.addTextChangedListener(textWatcher)
    }

    private fun setRadioListener() {
        radioGroup.setOnCheckedChangeListener(this)
    }

    private fun setClickListeners() {
        tvPhoneCode.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        btnFacebookLogin.setOnClickListener(this)
        btnGoogleLogin.setOnClickListener(this)
    }

    /**
     * Enables Next with the highlighted background when the phone length or email format is valid
     * for the given field, otherwise disables it and greys it out; clickable, focusable and
     * enabled are always set together.
     */
    private fun updateNextButton(s: CharSequence, isPhone: Boolean) {
        if (isPhone && Utils.isValidPhoneLength(s.length)) {
            btnNext.isClickable = true
            btnNext.isFocusable = true
            btnNext.isEnabled = true
            btnNext.setBackgroundResource(R.drawable.bg_tertiarycolor_solid_corner_8dp)
        } else if (!isPhone && Utils.isValidEmail(s)) {
            btnNext.isClickable = true
            btnNext.isFocusable = true
            btnNext.isEnabled = true
            btnNext.setBackgroundResource(R.drawable.bg_tertiarycolor_solid_corner_8dp)
        } else {
            btnNext.isClickable = false
            btnNext.isFocusable = false
            btnNext.isEnabled = false
            btnNext.setBackgroundResource(R.drawable.bg_greytext_solid_corner_8dp)
        }
    }

    /**
     * Wraps the first occurrence of text in the label with an underlined, colored ClickableSpan
     * that runs the given action; the same SpannableString is changed in place and returned.
     */
    private fun makeClickableSpan(ss: SpannableString, text: String, runnable: () -> Unit): SpannableString {
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(p0: View) {
                // Pending input events on the view are cancelled before the action runs.
                p0.cancelPendingInputEvents()
                runnable()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(applicationContext, R.color.tertiary_text)
            }
        }
        // The label must contain the phrase exactly; for "Terms & Conditions" (18 characters)
        // found at index 12, the span covers 12 to 30, while a missing phrase gives index -1 and
        // an invalid range.
        val startPosition = ss.indexOf(text)
        ss.setSpan(clickableSpan, startPosition, startPosition + text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }

    /**
     * Authenticates with Google
     */
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {

        // The Google ID token becomes a Firebase credential; a failed sign-in only shows a toast,
        // and the login request itself is sent from the auth state listener below.
        val credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null)
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(OnCompleteListener<AuthResult> { task ->
                    if (!task.isSuccessful) {
                        Toast.makeText(this, "Google sign in failed:(", Toast.LENGTH_LONG).show()
                    }
                })


        // The listener fires on registration and on every later auth change, and calls
        // requestLogin each time a Firebase user is present.
        firebaseAuth.addAuthStateListener(FirebaseAuth.AuthStateListener { firebaseAuth ->
            if (firebaseAuth.currentUser != null) {
                Log.d(getLogTag(), firebaseAuth.currentUser?.email)

                requestParams.clear()
                // The Firebase user's email and uid fill the Google login params; toString turns a
                // null email into the string "null".
                requestParams["email"] = firebaseAuth.currentUser?.email.toString()
                requestParams["identity"] = "google"
                requestParams["google_id"] = firebaseAuth.currentUser?.uid.toString();

                PPSharedPreference.getInstance()?.getPreferences()?.edit()?.putString("login_type", "google")?.apply()
                requestLogin()
            }
        })


    }

    /**
     * Reports the login outcome through MoEngageUtil, split by the saved login_type and by whether
     * the user is new.
     */
    private fun sendLoginAnalytics(isNewUser: Boolean, successStatus: String, msg: String) {
        MoEngageUtil.trackAppStatus(applicationContext, isNewUser)

        // Any login_type other than "google", including an empty one, is counted as a Facebook
        // login or signup.
        val loginType = PPSharedPreference.getInstance()?.getPreferences()?.getString("login_type", "")
        if (loginType == "google"){
            if (isNewUser) {
                MoEngageUtil.trackGoogleSignup(successStatus, msg)
            } else {
                MoEngageUtil.trackGoogleLogin(successStatus, msg)
            }
        } else {
            if (isNewUser) {
                MoEngageUtil.trackFacebookSignup(successStatus, msg)
            } else {
                MoEngageUtil.trackFacebookLogin(successStatus, msg)
            }
        }
    }

    /**
     * Replaces the locally stored likes, purchases and purchased stickers with the lists from the
     * login response, serialising the id lists to JSON with Gson.
     */
    private fun saveLocalData(data: ResponseData) {
        val gson = Gson()

        // Each id list is stored as one JSON string, so a list of ids ["a","b"] becomes the text
        // ["a","b"] in a single row.
        val like_content_ids: String = gson.toJson(data.metaids.like_content_ids)
        val purchase_content_ids = gson.toJson(data.metaids.purchase_content_ids)

        // table ids: 1 = likes, 2 = purchases, 14 = stickers
        SqliteDBHandler.getInstance().clearTable(1)
        SqliteDBHandler.getInstance().clearTable(2)
        val likeData = Likes()
        likeData.setLike_content_ids(like_content_ids)
        SqliteDBHandler.getInstance().insert(1, likeData)
        val purchasesData = Purchases()
        purchasesData.setPurchase_content_ids(purchase_content_ids)
        SqliteDBHandler.getInstance().insert(2, purchasesData)

        SqliteDBHandler.getInstance().clearTable(14)
        val purchase_stickers = data.metaids.purchase_stickers
        SqliteDBHandler.getInstance().insert(14, Stickers(purchase_stickers))

        // The wallet balance is kept as text, so 250 coins is stored as "250"; when coinsxp is
        // null the old balance is left as it was.
        if (data.coinsxp != null) {
            SingletonUserInfo.getInstance().setWalletBalance("" + data.coinsxp.coins)
        }
    }
}

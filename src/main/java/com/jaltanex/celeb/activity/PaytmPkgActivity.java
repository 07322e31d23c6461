/*
 * Lets the user buy a coin package through the Paytm SDK and reports the outcome to the app's
 * backend. Tapping a listed package stores the list and index. A background task then requests a
 * checksum for a new order id and starts the SDK payment with the same fields plus that hash. The
 * SDK callback routes a result to handleTxnResponse or reportFailure, and both post through
 * submitTransaction; a validated capture adds the package's coins to the cached balance and closes
 * the screen. productItems, selectedIndex, orderId and txnPayload carry state between these steps,
 * so a package must be picked first.
 */
package com.jaltanex.celeb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.adapter.PurchaseCoinAdapter;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.models.coinpackages.InAppOrderStatus;
import com.jaltanex.celeb.models.coinpackages.InAppProductItem;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.JSONParser;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.sapnasappuofficialapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.security.SecureRandom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Screen activity that receives package taps through onItemClick2, with itself handed to
 * PurchaseCoinAdapter as the listener, and the back-arrow tap through View.OnClickListener.
 */
public class PaytmPkgActivity extends RazrActivity implements ClickItemPosition, View.OnClickListener {

    public String TAG = PaytmPkgActivity.class.getSimpleName();

    public ImageView backArrow;

    public RecyclerView recyclerView;
    public TextView walletBalanceView;
    public TextView privacyPolicyView;
    public TextView processFlowView;

    /**
     * List from the last tap, paired with selectedIndex. Every payment and reporting step reads
     * productItems.get(selectedIndex), so onItemClick2 sets both before the checksum task starts.
     */
    public ArrayList<InAppProductItem> productItems;
    public int selectedIndex;
    /**
     * Holds this activity; several helpers cast it back to Activity to check isFinishing before
     * showing dialogs.
     */
    public Context activityContext;

    public String authToken;
    public ProgressBar progressBar;

    /**
     * Generated in requestChecksum and reused by reportFailure, so a failure record carries the
     * order id of the latest checksum request.
     */
    public String orderId;
    /**
     * Last CHECKSUMHASH from the server, or empty when the reply lacks it; doInBackground returns
     * this field.
     */
    public String checksum = "";
    public final String checksumUrl = PostApiClient.getBaseUrl() + "paytm/generatechecksum/prod";
    public String statusUrl = PostApiClient.baseUrl + "paytm/txnstatus/prod";

    public HashMap<String, String> stringParams = new HashMap<>();
    public TextView termsView;
    public TextView refundPolicyView;

    /**
     * Reused request body. reportFailure and handleTxnResponse clear and refill it before
     * submitTransaction sends it, so keys from one path do not carry into the other.
     */
    public HashMap<String, Object> txnPayload = new HashMap<>();
    /**
     * Packages received under the "PKG_LIST" intent extra.
     */
    public ArrayList<InAppProductItem> intentPackageList = new ArrayList<>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is wired to this listener in initViews; other ids are ignored.
        int id = view.getId();
        if (id == R.id.iv_back_arrow) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activityContext = this;

        // Utils is initialised with this context before the layout is inflated and views are
        // looked up.
        Utils.init(activityContext);

        setContentView(com.jaltanex.celeb.R.layout.activity_paytm_pkgs);
        initViews();

        showWalletBalance();
        if (getIntent() != null) {
            intentPackageList = new ArrayList<>();
            // getParcelableArrayListExtra returns null when the extra is absent. The list is
            // therefore shown only when it is non-null and non-empty; otherwise the RecyclerView
            // gets no adapter.
            intentPackageList = getIntent().getParcelableArrayListExtra("PKG_LIST");
            if (intentPackageList != null && intentPackageList.size() > 0) {
                showPackages(intentPackageList);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Runs on the checksum task's worker thread. It makes a blocking POST through
     * JSONParser.fetchJson and, on a parsed reply, calls startPaytmPayment with the hash and order
     * id. A null reply or a parse failure posts a generic alert through runOnUiThread, because
     * this thread cannot show dialogs itself.
     */
    public final void requestChecksum() {
        Random random = new SecureRandom();
        // nextInt(2) gives 0 or 1, which is scaled to 0 or 100000; adding 0..99999 and 1 puts the
        // suffix between 1 and 200000. For draws 1 and 42 the id is "ORDERID100043".
        orderId = "ORDERID"
                + (1 + random.nextInt(2) * 100000 + random.nextInt(100000));

        JSONParser parser = new JSONParser();
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("MID", Appconstants.paytmMerchantId));
        params.add(new BasicNameValuePair("ORDER_ID", orderId));
        params.add(new BasicNameValuePair("CUST_ID", SingletonUserInfo.getInstance().getUserData()._id));
        params.add(new BasicNameValuePair("INDUSTRY_TYPE_ID", Appconstants.paytmMerchantKey));
        params.add(new BasicNameValuePair("CHANNEL_ID", Appconstants.paytmChannelId));
        // TXN_AMOUNT drops the first four characters of the package price, so the price must be at
        // least four characters long; a price of "ABCD199" sends "199". startPaytmPayment repeats
        // this cut so both requests carry the same amount.
        String remPrice = productItems.get(selectedIndex).price;
        params.add(new BasicNameValuePair("TXN_AMOUNT", remPrice.substring(4)));
        params.add(new BasicNameValuePair("WEBSITE", Appconstants.paytmIndustryType));
        // The callback URL ends with this order id, so each payment gets its own.
        params.add(new BasicNameValuePair("CALLBACK_URL", Appconstants.paytmCallbackUrl.concat(orderId)));
        JSONObject jsonObject = parser.fetchJson(checksumUrl, "POST", params, 1);

        if (jsonObject != null) {
            try {
                Log.e("CheckSum result >>", jsonObject.toString());
                // A reply without a "data" object throws JSONException and ends in the alert
                // branch. A reply with data but no CHECKSUMHASH still starts the payment, with an
                // empty hash.
                JSONObject dataObj = jsonObject.getJSONObject("data");
                if (dataObj.has("CHECKSUMHASH")) {
                    checksum = dataObj.getString("CHECKSUMHASH");
                } else {
                    checksum = "";
                }

                Log.e(TAG, "response CheckSumHash: " + checksum);
                startPaytmPayment(checksum, orderId);
            } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(() -> Utils.showAlertDialog(activityContext, getString(com.jaltanex.celeb.R.string.str_info),
                        getString(com.jaltanex.celeb.R.string.txt_something_wrong), true));
            }
        } else {
            runOnUiThread(() -> Utils.showAlertDialog(activityContext, getString(com.jaltanex.celeb.R.string.str_info),
                    getString(com.jaltanex.celeb.R.string.txt_something_wrong), true));
        }
    }

    /**
     * Reads the stored auth token, which submitTransaction later sends, then binds the views and
     * attaches the back listener and the four policy links.
     */
    public final void initViews() {

        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");

        recyclerView = findViewById(com.jaltanex.celeb.R.id.rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        backArrow = findViewById(R.id.iv_back_arrow);
        backArrow.setOnClickListener(this);

        walletBalanceView = findViewById(com.jaltanex.celeb.R.id.tvWalletBalance);
        privacyPolicyView = findViewById(com.jaltanex.celeb.R.id.tvPrivacyPolicy);
        termsView = findViewById(com.jaltanex.celeb.R.id.tvTermsCondition);
        refundPolicyView = findViewById(com.jaltanex.celeb.R.id.tvRefundPolicy);
        processFlowView = findViewById(com.jaltanex.celeb.R.id.tvProcessFlow);
        progressBar = findViewById(com.jaltanex.celeb.R.id.proBar);

        setupPrivacyPolicyLink();
        setupTermsLink();
        setupRefundPolicyLink();
        setupProcessFlowLink();
    }

    /**
     * Makes the whole "Privacy Policy" label one clickable span. A click opens the privacy URL
     * from SingletonUserInfo in a web view, or shows a toast when that URL is empty. The three
     * other link setups below follow the same pattern with their own URL, title and tracking
     * event.
     */
    public final void setupPrivacyPolicyLink() {
        // Create the text with click action
        String fullText = "Privacy Policy";
        SpannableString spannableString = new SpannableString(fullText);

        // Span for "Privacy Policy" part
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String privacyUrl = SingletonUserInfo.getInstance().getPrivacyPolicyUrl();
                // An empty URL skips both tracking and opening and only shows the generic error
                // toast.
                if (!privacyUrl.isEmpty()) {
                    MoEngageUtil.trackUiClicked("Paytm_Screen_Screen_Privacy_Policy");
                    Utils.openWebView(getApplicationContext(), privacyUrl, "Privacy Policy");
                } else {
                    Toast.makeText(getApplicationContext(), com.jaltanex.celeb.R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            // Overrides the default link style so the label uses the secondary text colour with an
            // underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(PaytmPkgActivity.this, com.jaltanex.celeb.R.color.secondary_text));
                ds.setUnderlineText(true);
            }
        }, 0, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Set the modified text to the TextView
        privacyPolicyView.setText(spannableString);
        // LinkMovementMethod routes touches on the TextView to the ClickableSpan; without it
        // onClick never fires.
        privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the selection colour shown while the link is pressed.
        privacyPolicyView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Same link pattern for "Process Flow", using the process-flow URL and its own tracking event.
     */
    public final void setupProcessFlowLink() {
        // Create the text with click action
        String fullText = "Process Flow";
        SpannableString spannableString = new SpannableString(fullText);

        // Span for "Process Flow" part
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String processFlowUrl = SingletonUserInfo.getInstance().getProcessFlowUrl();
                if (!processFlowUrl.isEmpty()) {
                    MoEngageUtil.trackUiClicked("Paytm_Screen_Process_Flow");
                    Utils.openWebView(getApplicationContext(), processFlowUrl, "Process Flow");
                } else {
                    Toast.makeText(getApplicationContext(), com.jaltanex.celeb.R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(PaytmPkgActivity.this, com.jaltanex.celeb.R.color.secondary_text));
                ds.setUnderlineText(true);
            }
        }, 0, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Set the modified text to the TextView
        processFlowView.setText(spannableString);
        processFlowView.setMovementMethod(LinkMovementMethod.getInstance());
        processFlowView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Same link pattern for the cancellation and refund policy label.
     */
    public final void setupRefundPolicyLink() {
        // Create the text with click action
        String fullText = "Cancellation & Refund Policy";
        SpannableString spannableString = new SpannableString(fullText);

        // Span for "Cancellation & Refund Policy" part
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String refundUrl = SingletonUserInfo.getInstance().getCancellationRefundPolicyUrl();
                if (!refundUrl.isEmpty()) {
                    MoEngageUtil.trackUiClicked("Paytm_Screen_Refund_Policy");
                    Utils.openWebView(getApplicationContext(), refundUrl, "Cancellation & Refund Policy");
                } else {
                    Toast.makeText(getApplicationContext(), com.jaltanex.celeb.R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(PaytmPkgActivity.this, com.jaltanex.celeb.R.color.secondary_text));
                ds.setUnderlineText(true);
            }
        }, 0, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Set the modified text to the TextView
        refundPolicyView.setText(spannableString);
        refundPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
        refundPolicyView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Same link pattern for the terms label.
     */
    public final void setupTermsLink() {
        // Create the text with click action
        String fullText = "Terms & Conditions";
        SpannableString spannableString = new SpannableString(fullText);

        // Span for "Terms & Conditions" part
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String TncUrl = SingletonUserInfo.getInstance().getTermsConditionsUrl();
                if (!TncUrl.isEmpty()) {
                    MoEngageUtil.trackUiClicked("Paytm_Screen_Terms_And_Condition");
                    Utils.openWebView(getApplicationContext(), TncUrl, "Terms & Conditions");
                } else {
                    Toast.makeText(getApplicationContext(), com.jaltanex.celeb.R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(PaytmPkgActivity.this, com.jaltanex.celeb.R.color.secondary_text));
                ds.setUnderlineText(true);
            }
        }, 0, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Set the modified text to the TextView
        termsView.setText(spannableString);
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        termsView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Leaves the balance view untouched when no balance is cached; otherwise hands the text to
     * ViewUtils.setTextOrHide.
     */
    public final void showWalletBalance() {
        if (SingletonUserInfo.getInstance().getWalletBalance() != null) {
            ViewUtils.setTextOrHide(walletBalanceView, SingletonUserInfo.getInstance().getWalletBalance());
        }
    }


    /**
     * Background wrapper around requestChecksum that shows a progress dialog. The ArrayList
     * varargs are not read; onItemClick2 starts the task with none, on the thread pool executor.
     */
    public class GenerateCheckSumAsyn extends AsyncTask<ArrayList<String>, Void, String> {

        public ProgressDialog progressDialog;

        GenerateCheckSumAsyn()
        {
            // The dialog is built when the task is constructed, which happens on the UI thread in
            // onItemClick2.
            progressDialog = new ProgressDialog(PaytmPkgActivity.this, com.jaltanex.celeb.R.style.style_progressBar);

        }

        @Override
        public String doInBackground(ArrayList<String>... mapArray) {

            // Everything up to launching the SDK, including startPaytmPayment, happens inside this
            // call on the worker thread.
            PaytmPkgActivity.this.requestChecksum();

            // Returns the field set by requestChecksum, or its previous value if the request
            // failed before setting it.
            return checksum;
        }

        @Override
        public void onPreExecute() {
            progressDialog.setMessage("Please wait");
            // Skips showing the dialog over an activity that is already closing.
            if (!((Activity) activityContext).isFinishing()) {
                progressDialog.show();
            }
        }


        @Override
        public void onPostExecute(String result) {
            // Only logs the result and closes the dialog; the payment itself was already started
            // from doInBackground.
            Log.e(TAG, "  signup result  " + result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();


        }
    }


    /**
     * Binds the packages to the list; the adapter reports taps back to onItemClick2 with this
     * activity as listener.
     */
    public final void showPackages(ArrayList<InAppProductItem> responseData) {
        PurchaseCoinAdapter adapter = new PurchaseCoinAdapter(activityContext, responseData, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick2(int id, int position, Object obj) {
        // Only action id 0 starts a purchase; other ids from the adapter are ignored.
        if (id == 0) {
            selectedIndex = position;
            // The adapter passes its list as obj, which is stored with the tapped position for
            // later lookups.
            productItems = (ArrayList<InAppProductItem>) obj;

            if (Utils.isNetworkAvailable(activityContext)) {
                // An empty list shows a toast instead of starting the task, because every later
                // step indexes into it.
                if (productItems.size() > 0) {
                    new GenerateCheckSumAsyn().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  // for paytm  checksum
                } else {
                    Toast.makeText(activityContext, getString(com.jaltanex.celeb.R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activityContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Builds the SDK order from the same fields and values as the checksum request, adds the
     * returned hash and starts the payment UI. Results come back through
     * PaytmPaymentTransactionCallback. A response bundle goes through the RESPCODE routing below;
     * every other callback only informs the user and does not contact the backend.
     */
    public void startPaytmPayment(String txSpecificCheckSum, String ORDER_ID) {
        PaytmPGService service = PaytmPGService.a();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("MID", Appconstants.paytmMerchantId);
        paramMap.put("ORDER_ID", ORDER_ID);
        paramMap.put("CUST_ID", SingletonUserInfo.getInstance().getUserData()._id);
        paramMap.put("INDUSTRY_TYPE_ID", Appconstants.paytmMerchantKey);
        paramMap.put("CHANNEL_ID", Appconstants.paytmChannelId);
        // The amount is cut the same way as in requestChecksum; a change in one place must be
        // matched in the other so the fields stay in line with the checksum request.
        String remPrice = productItems.get(selectedIndex).price;
        paramMap.put("TXN_AMOUNT", remPrice.substring(4));
        paramMap.put("WEBSITE", Appconstants.paytmIndustryType);
        paramMap.put("CALLBACK_URL", Appconstants.paytmCallbackUrl.concat(ORDER_ID));
        paramMap.put("CHECKSUMHASH", txSpecificCheckSum);

        PaytmOrder order = new PaytmOrder(paramMap);

        // The order is handed to the service first; the next call then starts the flow with this
        // activity and the callback.
        service.a(order, null);
        service.a(this, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void a() {
                // The no-argument callback shows the generic error alert.
                Utils.showAlertDialog(activityContext, getString(com.jaltanex.celeb.R.string.str_info),
                        getString(com.jaltanex.celeb.R.string.txt_something_wrong), true);
            }

            @Override
            public void a(String s, Bundle bundle) {
                Log.d("LOG", "Payment Transaction Failed " + s);
                // A failure with a message and bundle shows that message in a non-cancelable
                // dialog and does not report to the backend.
                showMessageDialog(PaytmPkgActivity.this, "Message", "Payment Transaction Failed " + s, false);
            }

            @Override
            public void a(Bundle inResponse) {
                try {
                    // If the bundle converts to null, no dialog is shown and only a failure is
                    // recorded.
                    String responseData = Utils.bundleToJson(inResponse);
                    if (responseData != null){
                        JSONObject txnResponse = new JSONObject(responseData);
                        if (txnResponse.has("RESPCODE")) {
                            // RESPCODE "01" is the only code sent on as a captured transaction;
                            // any other code is reported as a failure with RESPMSG and shown to
                            // the user.
                            if (txnResponse.optString("RESPCODE").equals("01")){
                                handleTxnResponse(txnResponse);
                            }else {
                                // The "269" branch makes the same two calls as the general branch
                                // and returns, so both give the same result.
                                if (txnResponse.optString("RESPCODE").equals("269")) {
                                    reportFailure(txnResponse.optString("RESPMSG"));
                                    showMessageDialog(activityContext, "Message",  txnResponse.optString("RESPMSG"), false);
                                    return;
                                }
                                reportFailure(txnResponse.optString("RESPMSG"));
                                showMessageDialog(activityContext,  "Message",txnResponse.optString("RESPMSG"), false);

                            }
                        } else {
                            // A response without RESPCODE is reported with a fixed message and
                            // shown to the user.
                            reportFailure("response null or failure");
                            showMessageDialog(PaytmPkgActivity.this, "Message", "Something went wrong. Please try again", false);
                        }
                    } else reportFailure("Response Data Bundle null");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Response text that cannot be parsed is reported with the exception message,
                    // and no dialog is shown.
                    reportFailure(e.getMessage());
                }
            }

            @Override
            public void a(String inErrorMessage) {
                showMessageDialog(PaytmPkgActivity.this, "Message", "ClientAuthenticationFailed " + inErrorMessage, false);
            }

            @Override
            public void b(String UIErrorMessage) {
                Toast.makeText(activityContext, "someUIErrorOccurred " + UIErrorMessage, Toast.LENGTH_LONG).show();
            }

            // This callback is empty, so nothing happens when it fires.
            @Override
            public void b() {
            }

            @Override
            public void a(int inErrorCode, String inErrorMessage, String inFailingUrl) {
                // An error with a code and failing URL shows only a generic message.
                showMessageDialog(PaytmPkgActivity.this, "Message", getString(com.jaltanex.celeb.R.string.txt_something_wrong), false);
            }

        });

    }

    /**
     * Records a failed or rejected payment with the backend. The fields come from local state: the
     * order id from requestChecksum and the selected package's raw price and id. A nested
     * failed_payload object holds the message. Any exception while building or sending ends in a
     * generic alert.
     */
    public final void reportFailure(String msg) {

        try {
            txnPayload.clear();
            txnPayload.put("env", "prod");
            txnPayload.put("ORDER_ID", "" + orderId);
            txnPayload.put("transaction_price", "" + productItems.get(selectedIndex).price);
            txnPayload.put("vendor_order_id", "987654321");
            txnPayload.put("currency_code", "INR");
            txnPayload.put("package_id", productItems.get(selectedIndex).packageId);

            JSONObject txnResponse = new JSONObject();
            txnResponse.put("is_failed", "true");
            txnResponse.put("message", msg);
            txnPayload.put("failed_payload", txnResponse);
            // Without a network the record is dropped after a toast; this method does not retry.
            if (Utils.isNetworkAvailable(activityContext)) {
                submitTransaction(txnPayload);
            } else {
                Toast.makeText(activityContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showAlertDialog(activityContext, getString(com.jaltanex.celeb.R.string.str_info),
                    getString(com.jaltanex.celeb.R.string.txt_something_wrong), true);
        }

    }

    /**
     * Sends a captured transaction to the backend. Order id, amount, transaction id and currency
     * come from the SDK response. optString yields an empty string for a missing key, so such a
     * field is sent empty. Only package_id comes from the local selection.
     */
    public final void handleTxnResponse(JSONObject txnResponse) {

        Log.v(TAG, "txnResponse: " + txnResponse.toString());

        try {
            txnPayload.clear();
            txnPayload.put("env", "prod");
            txnPayload.put("ORDER_ID", "" + txnResponse.optString("ORDERID"));
            txnPayload.put("transaction_price", "" + txnResponse.optString("TXNAMOUNT"));
            txnPayload.put("vendor_order_id", "" + txnResponse.optString("TXNID"));
            txnPayload.put("currency_code", txnResponse.optString("CURRENCY"));
            txnPayload.put("package_id", productItems.get(selectedIndex).packageId);

            if (Utils.isNetworkAvailable(activityContext)) {
                submitTransaction(txnPayload);
            } else {
                Toast.makeText(activityContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showAlertDialog(activityContext, getString(com.jaltanex.celeb.R.string.str_info),
                    getString(com.jaltanex.celeb.R.string.txt_something_wrong), true);
        }

    }

    /**
     * Posts txnPayload to capturePaytmOrder with the auth token and a fixed "1.0.0" argument,
     * behind a non-cancelable progress dialog that both callbacks dismiss. Only a status_code of
     * 200 with data.valid_transaction equal to 1 counts as success. Every other reply shows an
     * alert and leaves the screen open.
     */
    public final void submitTransaction(HashMap<String, Object> txnPayload) {

        ProgressDialog progressDialog = new ProgressDialog(activityContext, com.jaltanex.celeb.R.style.style_progressBar);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(com.jaltanex.celeb.R.string.str_txn_message));
        if (!((Activity) activityContext).isFinishing())
            progressDialog.show();

        // Both callers pass the field itself, so after this assignment the field still points at
        // the map being sent.
        this.txnPayload = txnPayload;

        PostApiClient.getApi().capturePaytmOrder(authToken, this.txnPayload, "1.0.0").enqueue(new RestCallBack<InAppOrderStatus>() {
            @Override
            public void onSuccess(Response<InAppOrderStatus> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data != null && response.body().data.valid_transaction == 1) {
                            // updating wallet balance after successful transaction
                            long balance = Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance() != null ? SingletonUserInfo.getInstance().getWalletBalance() : "0") + productItems.get(selectedIndex).coins;
                            // The new balance is the cached balance, or 0 when none is cached,
                            // plus the package's coins: "250" with 50 coins gives "300". The
                            // cached string must parse as a long.
                            SingletonUserInfo.getInstance().setWalletBalance("" + balance);
                            Toast.makeText(activityContext, "Transaction successful", Toast.LENGTH_SHORT).show();
                            // The screen closes only on this validated path.
                            finish();
                        } else {
                            Utils.showAlertDialog(activityContext, getString(com.jaltanex.celeb.R.string.str_info),
                                    getString(com.jaltanex.celeb.R.string.str_something_went_wrong), true);
                        }
                    } else {
                        Utils.showAlertDialog(activityContext, getString(com.jaltanex.celeb.R.string.str_info),
                                getString(com.jaltanex.celeb.R.string.str_something_went_wrong), true);


                    }

                } else {
                    Utils.showAlertDialog(activityContext, getString(com.jaltanex.celeb.R.string.str_info),
                            getString(com.jaltanex.celeb.R.string.str_something_went_wrong), true);

                }
            }

            // On a network or HTTP failure the dialog is dismissed and a generic alert is shown;
            // the capture is not re-sent.
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Utils.showAlertDialog(activityContext, getString(com.jaltanex.celeb.R.string.str_info),
                        getString(com.jaltanex.celeb.R.string.str_something_went_wrong), true);
            }

        });

    }

    /**
     * Shows a titled message with an OK button that dismisses it. isSuccess only controls whether
     * back or outside touches can cancel the dialog. Every caller here passes false, so only OK
     * closes it. context must be an Activity, because it is cast to check isFinishing.
     */
    public void showMessageDialog(Context context, String inTitile, String inMessage, boolean isSuccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(inTitile);
        builder.setMessage(inMessage);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(isSuccess);

        if (!((Activity) context).isFinishing()) {
            alertDialog.show();
        }


    }
}

/*
 * Shows a help and support form that collects a name, an email, a subject, an optional transaction
 * id and a description, and posts them to the capture endpoint. onCreate reads the order and
 * subject extras, bindViews fills in and preselects the form, and setupListeners wires the clicks,
 * builds the clickable terms, FAQ, phone and email links, and loads the subject list from the
 * config endpoint or from a built-in default. Picking a subject in the sliding list sets
 * captureType and decides whether the transaction id field is shown. submitForm needs stored user
 * data, runs validateForm, builds submitParams and passes them to submitQuery, whose success
 * callback resets the subject, description and id fields.
 */
package com.jaltanex.celeb.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.HelpSupport.CaptureConfigData;
import com.jaltanex.celeb.models.HelpSupport.HelpSupport;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.Utils;
import com.razrcorp.customui.CustomFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Response;

public class HelpSupportActivity extends RazrActivity implements View.OnClickListener {

    public TextView submitView, subjectView, cancelView;
    public EditText nameField, emailField, descriptionField, txnIdField;
    public ImageView backArrow;
    public String TAG = HelpSupportActivity.class.getSimpleName();
    public Context context;
    public ListView subjectList;
    public Typeface typeface;
    /**
     * Filled from the display metrics at the end of onCreate and stay zero until then; the slide
     * animations use screenHeight as the bottom edge of the screen.
     */
    public int screenHeight, screenWidth;
    /**
     * Set from the ORDER_ID extra in onCreate and null when that extra is absent; bindViews and
     * submitForm branch on whether it is null.
     */
    public String orderId;
    /**
     * Starts as an empty string, but onCreate overwrites it with the CAPTURE_TYPE extra, which is
     * null when missing, so later code tests for both null and empty. After a list pick it holds
     * the subject's map key, which is sent lowercased as capture_type.
     */
    public String captureType = "";
    public CustomFontTextView privacyPolicyView, callSupportView, emailSupportView;
    public RelativeLayout listLayout;
    /**
     * Keys are capture types and values are the labels shown in the list. Insertion order fixes
     * each subject's list position, which is why a LinkedHashMap is used. The whole map is
     * replaced by fetchCaptureConfig or populateDefaultSubjects.
     */
    public LinkedHashMap<String, String> subjectMap = new LinkedHashMap<>();
    public String screenName = "Help & Support Screen";
	public String vendorOrderId;
    /**
     * Replaced on every submit, so an order_id or vendor_order_id from an earlier submit is not
     * sent with a later one.
     */
    public HashMap<String, String> submitParams = new HashMap<>();

    /**
     * Builds an explicit intent with no extras, so the screen opens with no order id and no preset
     * subject.
     */
    public static Intent createIntent() {
        Context context = RazrApplication.getAppContext();
        return new Intent(context, HelpSupportActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utils.init(context);
        setContentView(R.layout.activity_help_support);
        if (getIntent() != null) {
            // The extras are read before bindViews because bindViews uses orderId, vendorOrderId
            // and captureType to prefill the id field and the subject.
            orderId = getIntent().getStringExtra("ORDER_ID");
			vendorOrderId = getIntent().getStringExtra("VENDOR_ORDER_ID");
            captureType = getIntent().getStringExtra("CAPTURE_TYPE");
        }
        bindViews();
        setupListeners();

        // Measured after the listeners are set up; the values are only read later by the slide
        // animations, which run on clicks.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.trackScreen(screenName);
    }

    /**
     * Loads the subject list from the server. A response with no body, or an error, falls back to
     * the built-in subjects, so the list is filled either way; an error also shows the server
     * message.
     */
    public final void fetchCaptureConfig() {
        PostApiClient.getApi().getConfigData("1.0.0").enqueue(new RestCallBack<CaptureConfigData>() {
            @Override
            public void onSuccess(Response<CaptureConfigData> response) {
                if (response.body() != null) {
                    // The server's capture_types map becomes subjectMap, and the adapter gets the
                    // same instance, so row i and getSubjectKey(subjectMap, i) refer to the same
                    // entry.
                    subjectMap = response.body().data.capture_types;
                    subjectList.setAdapter(new ListSubjectAdapter(subjectMap, context));
                }else {
                    populateDefaultSubjects();
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                populateDefaultSubjects();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * These labels are the values of the default map. The item click handler and submitForm also
     * compare against them ignoring case, so the default key "transaction" matches
     * transactionSubject.
     */
    public final String transactionSubject = "Transaction", generalSubject = "General", greetingsSubject = "Greetings";

    /**
     * Built-in fallback with three subjects in a fixed order: general, transaction, greetings. The
     * adapter is replaced so the list shows the new map.
     */
    public final void populateDefaultSubjects() {
        subjectMap = new LinkedHashMap<>();
        subjectMap.put("general", generalSubject);
        subjectMap.put("transaction", transactionSubject);
        subjectMap.put("greetings", greetingsSubject);
        subjectList.setAdapter(new ListSubjectAdapter(subjectMap, context));
    }

    /**
     * Shows a subject map's labels in map order. It keeps a reference to the map, not a copy.
     */
    public class ListSubjectAdapter extends BaseAdapter {
        public LinkedHashMap<String, String> subjects;
        public Context context;

        public ListSubjectAdapter(LinkedHashMap<String, String> subjects, Context context) {
            this.subjects = subjects;
            this.context = context;
        }

        @Override
        public int getCount() {
            return this.subjects.size();
        }

        @Override
        public Object getItem(int i) {
            return getSubjectLabel(subjects, i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the recycled view passed in is not reused.
            View subjectView = getLayoutInflater().inflate(R.layout.item_subject_list, null, false);
            TextView subject = subjectView.findViewById(R.id.tv_item_subject);
            subject.setText(getSubjectLabel(this.subjects, i));
            return subjectView;
        }

    }

    /**
     * Copies the map's values into a list on each call and indexes it, so i must lie in the range
     * from 0 to size minus 1 or get throws IndexOutOfBoundsException. With the default map, index
     * 1 gives "Transaction" here and "transaction" from getSubjectKey.
     */
    public String getSubjectLabel(LinkedHashMap<String, String> subjectLinkedHashMap, int i) {
        List<String> strings = new ArrayList<>(subjectLinkedHashMap.values());
        return strings.get(i);
    }

    public String getSubjectKey(LinkedHashMap<String, String> subjectLinkedHashMap, int i) {
        List<String> strings = new ArrayList<>(subjectLinkedHashMap.keySet());
        return strings.get(i);
    }

    public final void setupListeners() {
        submitView.setOnClickListener(this);
        subjectView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        listLayout.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Closes the list first and then shows the picked label in the subject view.
                slideOutView(listLayout);
                subjectView.setText(getSubjectLabel(subjectMap, i));

                // The key, not the label, becomes captureType and is what gets submitted.
                String type = getSubjectKey(subjectMap, i);
                // Switching to another subject clears the transaction id entered for the previous one
                if (captureType != null && !captureType.equals(type))
                    txnIdField.setText("");

                captureType = type;
                // Only transaction and greetings show the id field. For example, the default key
                // "greetings" equals "Greetings" ignoring case and shows the field; "general"
                // falls through and hides it.
                if (captureType.equalsIgnoreCase(transactionSubject)) {
                    MoEngageUtil.trackUiClicked("Subject_Transaction");
                    txnIdField.setVisibility(View.VISIBLE);
                } else if (captureType.equalsIgnoreCase(greetingsSubject)) {
                    MoEngageUtil.trackUiClicked("Subject_Greetings");
                    txnIdField.setVisibility(View.VISIBLE);
                } else {
                    MoEngageUtil.trackUiClicked("Subject_General");
                    txnIdField.setVisibility(View.GONE);
                }


            }
        });
        setupTermsLink();
        setupPhoneLink();
        setupEmailLink();

        // Without a network connection the config request is skipped and the built-in subjects are
        // used directly.
        if (Utils.isNetworkAvailable(context)) {
            fetchCaptureConfig();
        }else{
            populateDefaultSubjects();
        }
    }

    public final void setupTermsLink() {
        SpannableString ss = new SpannableString("Terms & conditions");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                String web_url = SingletonUserInfo.getInstance().getTermsConditionsUrl();
                if (!web_url.isEmpty()) {
                    MoEngageUtil.trackUiClicked("Help_Support_Terms_And_Condition");
                    Utils.openWebView(context, web_url, "Terms & Conditions");
                } else
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(HelpSupportActivity.this, R.color.blue));
                ds.setUnderlineText(true);
            }
        };
        // The span covers the whole text, so any part of the label opens the terms page.
        ss.setSpan(clickableSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyPolicyView.setText(ss);
        // LinkMovementMethod is what routes touches to the ClickableSpan; the transparent
        // highlight color removes the press highlight.
        privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyView.setHighlightColor(Color.TRANSPARENT);

        setupFaqLink();
    }

    public final void setupFaqLink() {
        SpannableString ss = new SpannableString("FAQ's");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                String web_url = SingletonUserInfo.getInstance().getFaqsUrl();
                if (!web_url.isEmpty()) {
                    MoEngageUtil.trackUiClicked("Help_Support_Screen_FAQ");
                    Utils.openWebView(getApplicationContext(), web_url, "FAQ's");
                } else
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT)
                            .show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(HelpSupportActivity.this, R.color.blue));
                ds.setUnderlineText(true);
            }
        };
        ss.setSpan(clickableSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView faqTextView = findViewById(R.id.tvFAQ);
        faqTextView.setText(ss);
        faqTextView.setMovementMethod(LinkMovementMethod.getInstance());
        faqTextView.setHighlightColor(Color.TRANSPARENT);
    }

    public final void setupPhoneLink() {
        SpannableString ss = new SpannableString("+91 0000000000");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                MoEngageUtil.trackUiClicked("Help_Support_Screen_Payment_Related_Queries_Call");
                Utils.callSupport(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(HelpSupportActivity.this, R.color.blue));
                ds.setUnderlineText(true);
            }
        };
        // 14 is the length of the shown text, so the span covers the whole number.
        ss.setSpan(clickableSpan, 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        callSupportView.setText(ss);
        callSupportView.setMovementMethod(LinkMovementMethod.getInstance());
        callSupportView.setHighlightColor(Color.TRANSPARENT);
    }

    public final void setupEmailLink() {
        String email = "help@support.example";
        SpannableString ss = new SpannableString(email);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                MoEngageUtil.trackUiClicked("Help_Support_Screen_Payment_Related_Queries_Email");
                Utils.sendSupportEmail(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(HelpSupportActivity.this, R.color.blue));
                ds.setUnderlineText(true);
            }
        };
        ss.setSpan(clickableSpan, 0, email.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        emailSupportView.setText(ss);
        emailSupportView.setMovementMethod(LinkMovementMethod.getInstance());
        emailSupportView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        // While the subject list is visible, back closes the list instead of leaving the screen.
        // During the slide-out animation the list still counts as visible until the end action
        // runs.
        if (listLayout.getVisibility() == View.VISIBLE) {
            slideOutView(listLayout);
        } else
            super.onBackPressed();

    }

    public final void slideInView(final View view) {
        view.setVisibility(View.VISIBLE);
        // The target y puts the list's bottom edge at screenHeight. getHeight is valid here
        // because bindViews hides the list with INVISIBLE rather than GONE, so it keeps its layout
        // size.
        view.animate()
                .y((screenHeight - view.getHeight()))
                .setDuration(300)
                .start();
    }

    public final void slideOutView(final View view) {
        // Moves the list to y equal to screenHeight, just below the screen, and only makes it
        // INVISIBLE once the animation ends, so it stays visible while sliding.
        view.animate()
                .y(screenHeight)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }

    @Override
    public void onClick(View view) {
        // Tapping the list's own background layout also closes it, the same as cancel.
        switch (view.getId()) {
            case com.sapnasappuofficialapp.R.id.tv_submit:
                submitForm();
                break;

            case R.id.tv_subject:
                hideKeyboard();
                slideInView(listLayout);
                break;

            case R.id.tv_cancel:
                slideOutView(listLayout);
                break;

            case com.sapnasappuofficialapp.R.id.iv_back_arrow:
                onBackPressed();
                break;

            case R.id.relative_list:
                slideOutView(listLayout);
                break;
        }
    }


    /**
     * Only hides the keyboard when a view has focus, because the window token comes from that
     * view.
     */
    public void hideKeyboard() {
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS
            );
        }
    }

    public final void bindViews() {
        privacyPolicyView = findViewById(R.id.tvPrivacyPolicy);
        nameField = findViewById(com.sapnasappuofficialapp.R.id.et_name);
        emailField = findViewById(com.sapnasappuofficialapp.R.id.et_email);
        txnIdField = findViewById(R.id.et_txnId);
        descriptionField = findViewById(R.id.et_description);
        subjectList = findViewById(R.id.list_subject);
        subjectView = findViewById(R.id.tv_subject);
        submitView = findViewById(com.sapnasappuofficialapp.R.id.tv_submit);
        cancelView = findViewById(R.id.tv_cancel);
        backArrow = findViewById(com.sapnasappuofficialapp.R.id.iv_back_arrow);
        listLayout = findViewById(R.id.relative_list);
        // Hidden with INVISIBLE so the list is laid out and measured before the first slide-in.
        listLayout.setVisibility(View.INVISIBLE);
        callSupportView = findViewById(R.id.tvCallSupport);
        emailSupportView = findViewById(R.id.tvEmailSupport);
        typeface = Typeface.createFromAsset(getAssets(), "nunito.ttf");
        nameField.setTypeface(typeface);
        emailField.setTypeface(typeface);
        txnIdField.setTypeface(typeface);
        descriptionField.setTypeface(typeface);

        // Only logged-in users with stored user data get their details prefilled. When the user
        // data object exists, name and email are locked by making them non-focusable; if it is
        // null, both stay editable.
        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            if (SingletonUserInfo.getInstance().getUserData() != null) {
                emailField.setText(SingletonUserInfo.getInstance().getUserData().email != null ? SingletonUserInfo.getInstance().getUserData().email : "");
                // The name is filled only when the first name is non-empty, and becomes first name
                // plus a space plus last name, or just the first name when the last name is null.
                if (SingletonUserInfo.getInstance().getUserData().first_name != null && SingletonUserInfo.getInstance().getUserData().first_name.length() > 0)
                    nameField.setText(SingletonUserInfo.getInstance().getUserData().first_name.concat(SingletonUserInfo.getInstance().getUserData().last_name != null ? (" " + SingletonUserInfo.getInstance().getUserData().last_name) : ""));
                nameField.setFocusable(false);
                emailField.setFocusable(false);
            } else {
                nameField.setFocusable(true);
                emailField.setFocusable(true);
            }
        }

        if (orderId != null) {
            txnIdField.setVisibility(View.VISIBLE);
            txnIdField.setText(orderId);
        }
		// When both ids are given, vendorOrderId is the one left in the field, and submitForm then
		// sends that text as vendor_order_id.
		if (vendorOrderId != null) {
            txnIdField.setVisibility(View.VISIBLE);
            txnIdField.setText(vendorOrderId);
        }

        // An incoming captureType is shown as given. Otherwise any order id presets the
        // Transaction subject, and captureType becomes the label "Transaction".
        if (this.captureType != null && !this.captureType.isEmpty())
            this.subjectView.setText(captureType);
        else if (orderId != null || vendorOrderId != null) {
            this.subjectView.setText(transactionSubject);
            this.captureType = transactionSubject;
        }
    }

    /**
     * Returns true when the form is invalid, after showing a toast. Each later failing check
     * prefixes or replaces msg. For example, an empty name plus an empty description gives
     * "Description Name field should not be empty!". An empty email also fails isValidEmail, so
     * the message becomes the invalid email text, and later checks prefix that.
     */
    public final boolean validateForm() {
        String emptyField = "field should not be empty!";
        boolean emptyFieldCount = false;
        String msg = emptyField;

        if (nameField.getText().toString().trim().equals("")) {
            msg = "Name " + msg;
            emptyFieldCount = true;
        }

        if (emailField.getText().toString().trim().equals("")) {
            msg = "Email " + msg;
            emptyFieldCount = true;
        }

        if (!Utils.isValidEmail(emailField.getText().toString().trim())) {
            msg = context.getResources().getString(R.string.msg_invalid_email);
            emptyFieldCount = true;
        }

        if (descriptionField.getText().toString().trim().equals("")) {
            msg = "Description " + msg;
            emptyFieldCount = true;
        }

        if (this.captureType == null || this.captureType.length() ==0) {
            msg = "Subject " + msg;
            emptyFieldCount = true;
        }

        if (emptyFieldCount) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        return emptyFieldCount;
    }

    public final void submitForm() {
        // Without stored user data, submitting opens login instead of validating.
        if (!SingletonUserInfo.getInstance().isUserDataStored()) {
            Utils.openLogin(context);
        } else {
            if (validateForm())
                MoEngageUtil.trackUiClicked("Help_Support_Submit: FieldEmpty");
            else {
                MoEngageUtil.trackUiClicked("Help_Support_Submit: Txn id FieldEmpty");
                // Compares the shown label, not captureType, so a server subject whose label is
                // "Transaction" also requires an id.
                if ((subjectView.getText().toString().equalsIgnoreCase(transactionSubject))
                        && txnIdField.getText().toString().trim().length() == 0) {
                    Toast.makeText(context, "Transaction Id field is empty", Toast.LENGTH_SHORT).show();
                    txnIdField.setText("");
                } else {
                    // Name, email and description are trimmed, and capture_type is lowercased, so
                    // a captureType of "Transaction" set from an order id is sent as
                    // "transaction".
                    submitParams = new HashMap<>();
                    submitParams.put("capture_type", captureType.toLowerCase());
                    submitParams.put("name", nameField.getText().toString().trim());
                    submitParams.put("email", emailField.getText().toString().trim());
                    submitParams.put("description", descriptionField.getText().toString().trim());
					
					// When vendorOrderId is set, the field text goes into vendor_order_id,
					// and order_id, if orderId is also set, keeps orderId.
					if((subjectView.getText().toString().equalsIgnoreCase("Transaction"))) {
						if(null != vendorOrderId) {
							submitParams.put("vendor_order_id", txnIdField.getText().toString() + "");
						}
						if(null != orderId) {
							// Example: orderId "A", vendorOrderId "V" and field "V" send
							// vendor_order_id "V" and order_id "A". With only orderId, order_id
							// takes the field text, even if it was edited. With neither, order_id
							// is added only when the field is non-empty.
							submitParams.put("order_id", null != vendorOrderId ? orderId : txnIdField.getText().toString() + "");
						} else if(txnIdField.getText().toString().length() > 0) {
							submitParams.put("order_id", txnIdField.getText().toString() + "");
						}
					}

                    // The network check happens after the params are built, so the offline log can
                    // still name the capture type.
                    if (Utils.isNetworkAvailable(context)) {
                        MoEngageUtil.trackUiClicked("Help_Support_Submit");
                        submitQuery(submitParams);
                    } else {
                        MoEngageUtil.trackUiClicked("Help_Support_Submit: No internet");
                        Utils.logEvent(screenName, "Query : " + submitParams.get("capture_type") , "No Internet");
                        Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    public final void submitQuery(HashMap<String, String> hashMap) {
        // The callback logs submitParams.get("capture_type") from the field as it is when the
        // response arrives, not from the hashMap argument.
        PostApiClient.getApi().postCapture(hashMap, "1.0.0").enqueue(new RestCallBack<HelpSupport>() {
            @Override
            public void onSuccess(final Response<HelpSupport> response) {
                // A response without a body is treated as a failure: it is logged, and the form is
                // left unchanged so the user can submit again.
                if (response.body() != null) {

                    Utils.logEvent(screenName, "Query : " + submitParams.get("capture_type"), "Success : " + response.body().message);

                    Log.d("HelpSupport", "onResponseSuccess: " + response.body());
                    // After success, name and email are kept, and the subject is cleared so it
                    // must be chosen again.
                    subjectView.setText("Select Subject");
                    captureType = "";
                    descriptionField.setText("");
                    txnIdField.setText("");
                    // Hiding the id field matches the cleared subject; it shows again only when
                    // transaction or greetings is picked.
                    txnIdField.setVisibility(View.GONE);

                    Utils.showMessage(context, response.body().message, null);
                } else {
                    Utils.logEvent(screenName, "Query : " + submitParams.get("capture_type"), "Success Error : Response Null");
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                Utils.logEvent(screenName, "Query : " + submitParams.get("capture_type"), "Failed : " + message);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Shows the details of one coin-package purchase, which arrives as a CoinPkgPurchaseHistoryData
 * under the "ITEM_OBJ" extra of the launching Intent. onCreate looks up the views, reads that
 * object, fills the views from it, and then attaches the click handlers. The purchaseData field is
 * the shared state: populateViews renders it once, and the click handlers read it again each time
 * they fire. The close button goes back, the help link opens HelpSupportActivity with the order
 * id, and the artist line opens that artist's app or its store page.
 */
package com.jaltanex.celeb.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.models.sqlite.CoinPkgPurchaseHistoryData;
import com.jaltanex.celeb.utils.Helper;
import com.jaltanex.celeb.utils.ImageUtils;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;

public class TransactionDetailsActivity extends RazrActivity {

    public final String TAG = TransactionDetailsActivity.class.getSimpleName();
    public TextView txnIdView, txnAmountView, txnDateTimeView, paidViaView, titleView, artistNameView, previousBalanceView, currentBalanceView, helpSupportView;
    public LinearLayout previousBalanceLayout, currentBalanceLayout;
    public CoinPkgPurchaseHistoryData purchaseData;
    public RelativeLayout dialogCloseLayout;
    public ImageView artistLogoView;
    public LinearLayout platformLayout;
    public ImageView platformIconView;
    public TextView platformView;
    /**
     * Sent to Utils.logScreen on every onResume, so returning to this screen from another one logs
     * it again.
     */
    public String screenName = "Coins Package Txn Detail Screen";
    /**
     * Set at the start of onCreate; the anonymous click handlers use it, because inside them
     * "this" is the listener rather than the activity.
     */
    public Context activityContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before Utils.init and the view setup below, which all receive this context.
        activityContext = this;

        Utils.init(activityContext);
        setContentView(R.layout.activity_txn_details);

        // bindViews has to run before loadPurchaseData, because populateViews writes into the view
        // fields and they are null until findViewById fills them.
        bindViews();
        loadPurchaseData();

        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.logScreen(screenName);
    }

    public final void loadPurchaseData() {
        if (getIntent() != null) {
            // The extra is read back with a cast to CoinPkgPurchaseHistoryData; if it is absent,
            // purchaseData stays null and every view keeps its layout content.
            purchaseData = (CoinPkgPurchaseHistoryData) getIntent().getExtras().get("ITEM_OBJ");
            if (null != purchaseData) {
                populateViews(purchaseData);
            }
        }
    }

    public final void bindViews() {
        titleView = findViewById(R.id.tv_txn_title);
        txnIdView = findViewById(R.id.tvTxnId);
        txnAmountView = findViewById(R.id.tvTxnAmount);
        txnDateTimeView = findViewById(R.id.tvTxnDateTime);
        paidViaView = findViewById(R.id.tv_paid_via);
        artistNameView = findViewById(R.id.tv_artistName);
        previousBalanceView = findViewById(R.id.tvPreWalletBalance);
        helpSupportView = findViewById(R.id.tv_help_support);
        currentBalanceView = findViewById(R.id.tvCurrentWalletBalance);
        previousBalanceLayout = findViewById(R.id.previousBalanceLayout);
        currentBalanceLayout = findViewById(R.id.currentBalanceLayout);
        artistLogoView = findViewById(R.id.ivArtistAppLogo);

        platformLayout = findViewById(R.id.ll_platform);
        platformIconView = findViewById(R.id.iv_platform);
        platformView = findViewById(R.id.tv_platform);

        dialogCloseLayout = findViewById(R.id.imgDialogClose);
        // The close control is a RelativeLayout, and tapping it behaves like the system back
        // button.
        dialogCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The help text gets the blue colour here so it looks like a link; bindListeners later
        // makes it clickable.
        Utils.setColoredText(activityContext, getString(R.string.str_contact_help_support), helpSupportView, R.color.blue_color);
    }

    public final void bindListeners() {
        helpSupportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, HelpSupportActivity.class);
                // The order id is attached only when a purchase was loaded; otherwise the help
                // screen opens with no ORDER_ID extra.
                if (null != purchaseData) {
                    intent.putExtra("ORDER_ID", purchaseData._id);
                }
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        // Opens the artist's app when installed, otherwise its store page
        artistNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The artist is chosen by an exact, case-sensitive match on the first name only:
                // "Dev" matches, "dev" does not, and any name not listed does nothing.
                if (null != purchaseData && null != purchaseData.artist_first_name) {
                    boolean appFlag = false;
                    switch (purchaseData.artist_first_name) {
                        case "Dev":
                            appFlag = Utils.isAppInstalled("com.example.devapp", activityContext);
                            if (!appFlag) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.devapp")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.devapp")));
                                }
                            } else if (!Helper.isSamePackage(activityContext, "com.example.devapp")) {
                                Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.devapp");
                                startActivity(intent);
                            }
                            break;
                        case "Ravi":
                            appFlag = Utils.isAppInstalled("com.example.raviapp", activityContext);
                            if (!appFlag) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.raviapp")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.raviapp")));
                                }
                            } else if (!Helper.isSamePackage(activityContext, "com.example.raviapp")) {
                                Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.raviapp");
                                startActivity(intent);
                            }
                            break;
                        case "Mira":
                            appFlag = Utils.isAppInstalled("com.example.miraapp", activityContext);
                            if (!appFlag) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.miraapp")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.miraapp")));
                                }
                            } else if (!Helper.isSamePackage(activityContext, "com.example.miraapp")) {
                                Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.miraapp");
                                startActivity(intent);
                            }
                            break;
                        case "Aria":
                            appFlag = Utils.isAppInstalled("com.example.ariaapp", activityContext);
                            if (!appFlag) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.ariaapp")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.ariaapp")));
                                }
                            } else if (!Helper.isSamePackage(activityContext, "com.example.ariaapp")) {
                                Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.ariaapp");
                                startActivity(intent);
                            }
                            break;
                        case "Luna":
                            appFlag = Utils.isAppInstalled("com.example.lunaapp", activityContext);
                            if (!appFlag) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.lunaapp")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.lunaapp")));
                                }
                            } else if (!Helper.isSamePackage(activityContext, "com.example.lunaapp")) {
                                Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.lunaapp");
                                startActivity(intent);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * The parameter hides the field of the same name; loadPurchaseData passes in the field itself,
     * so both refer to one object.
     */
    public final void populateViews(CoinPkgPurchaseHistoryData purchaseData) {

        ViewUtils.setTextOrHide(txnIdView, purchaseData._id);
        // The amount is the price and currency code joined by a space, for example a price of 99
        // with "USD" gives "99 USD".
        ViewUtils.setTextOrHide(txnAmountView, purchaseData.transaction_price + " " + purchaseData.currency_code);
        ViewUtils.setTextOrHide(txnDateTimeView, purchaseData.updated_at);

        // The vendor is wrapped in fixed text, so "upi" becomes "Paid via Wallet (upi)".
        String paymentVendorString = "Paid via Wallet (" + purchaseData.vendor + ")";
        ViewUtils.setTextOrHide(paidViaView, paymentVendorString);

        // Without a photo URL the logo view is left with whatever image the layout gives it.
        if (null != purchaseData.artist_photo) {
            ImageUtils.loadImage(artistLogoView, purchaseData.artist_photo);
        }

        if (null != purchaseData.artist_first_name && null != purchaseData.artist_last_name) {
            // A worked example: first name "Dev" and last name "X" give "On The Dev X App.", with
            // the part from "The" onward in the HTML font colour.
            ViewUtils.setTextOrHide(artistNameView, Html.fromHtml("On <font color=#0C8236>The " + purchaseData.artist_first_name + " " + purchaseData.artist_last_name + " App</font>."));
            // Turning the text into a plain String drops the HTML colour span, so the colour set
            // two lines down is the one that ends up showing.
            SpannableString spanString = new SpannableString(artistNameView.getText().toString());
            // The underline starts at index 3, just after "On ", and runs to the end of the text,
            // trailing period included. In the example it covers "The Dev X App.".
            spanString.setSpan(new UnderlineSpan(), 3, artistNameView.getText().toString().length(), 0);
            artistNameView.setTextColor(ContextCompat.getColor(activityContext, R.color.zeegram_bg_color));
            artistNameView.setText(spanString);
        } else {
            // If either name is missing, the line reads just "NA.".
            ViewUtils.setTextOrHide(artistNameView, Html.fromHtml("<font color=#0C8236>NA</font>."));
        }

        // The balance rows appear only when both balances are present; if either one is null, both
        // rows are hidden together.
        if (purchaseData.previous_wallet_balance != null && purchaseData.current_wallet_balance != null) {
            ViewUtils.setTextOrHide(previousBalanceView, purchaseData.previous_wallet_balance);
            // An empty current balance is shown as "0", while an empty previous balance is passed
            // through unchanged.
            ViewUtils.setTextOrHide(currentBalanceView, purchaseData.current_wallet_balance.length() > 0 ? purchaseData.current_wallet_balance : "0");
        } else {
            previousBalanceLayout.setVisibility(View.GONE);
            currentBalanceLayout.setVisibility(View.GONE);
        }

        if (purchaseData.order_status != null) {
            // Matching is exact and case-sensitive. "pending" becomes "Payment Pending" by
            // uppercasing the first letter, but "Pending", any other value, or null gives the
            // plain title "Payment Status".
            switch (purchaseData.order_status) {
                case "successful":
                    ViewUtils.setTextOrHide(titleView, "Payment " + purchaseData.order_status.substring(0, 1).toUpperCase() + purchaseData.order_status.substring(1));
                    break;
                case "pending":
                    ViewUtils.setTextOrHide(titleView, "Payment " + purchaseData.order_status.substring(0, 1).toUpperCase() + purchaseData.order_status.substring(1));
                    break;
                case "failed":
                    ViewUtils.setTextOrHide(titleView, "Payment " + purchaseData.order_status.substring(0, 1).toUpperCase() + purchaseData.order_status.substring(1));
                    break;
                default:
                    ViewUtils.setTextOrHide(titleView, "Payment Status");
                    break;
            }
        } else {
            ViewUtils.setTextOrHide(titleView, "Payment Status");
        }

        // A null or empty platform leaves the platform row's visibility untouched. Any non-empty
        // value makes the row visible, even one that no case below handles.
        if (purchaseData.platform != null && purchaseData.platform.length() > 0) {
            platformLayout.setVisibility(View.VISIBLE);
            // Only "web", "android" and "ios" set an icon and a label; any other value shows the
            // row without setting either from the data.
            switch (purchaseData.platform) {
                case "web":
                    platformIconView.setImageResource(R.drawable.ic_web);
                    platformView.setText(purchaseData.platform + "");
                    break;
                case "android":
                    platformIconView.setImageResource(R.drawable.ic_android);
                    platformView.setText(purchaseData.platform + "");
                    break;
                case "ios":
                    platformIconView.setImageResource(R.drawable.ic_apple);
                    platformView.setText(purchaseData.platform + "");
                    break;
            }
        }
    }
}

/*
 * Shows the shoutout price from the artist config and, on the pay tap, posts the params map with
 * the stored auth token to the greeting request endpoint. A successful reply lowers the cached
 * wallet balance by the price, turns the reply into an order detail for the detail screen,
 * dismisses, broadcasts and records a Success event. Each failure path shows a message and records
 * a Failed event with a reason. Both layouts feed the same pay method, so only the view setup
 * differs between them.
 */
package com.jaltanex.celeb.utils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.GreetingOrderDetailActivity;
import com.jaltanex.celeb.activity.RazrActivity;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.GreetingOrderDetail;
import com.jaltanex.celeb.models.GreetingsList;
import com.jaltanex.celeb.models.RequestGreeting;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;

import java.util.HashMap;

import retrofit2.Response;

/**
 * Confirms and submits a paid shoutout request. The params and isDateConfirmation fields
 * must be set before onCreate, because they choose the layout and the request body.
 */
public class ShoutoutPaymentDialog extends Dialog {
    /**
     * Also the context for the order-detail launch and for server error messages.
     */
    public RazrActivity activity;
    public HashMap<String, Object> params;
    public boolean isDateConfirmation;

    /**
     * Protected, so only code in this package or a subclass can create it.
     */
    protected ShoutoutPaymentDialog(RazrActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout must be set before any findViewById call, and each setup method below relies
        // on ids, such as tv_pay_btn or ll_pay_btn, that only its own layout has.
        if (isDateConfirmation) {
            setContentView(R.layout.dialog_shoutout_payment_date_confirmation);
        } else {
            setContentView(R.layout.dialog_shoutout_payment);
        }

        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        if (isDateConfirmation) {
            setupDateConfirmationView();
        } else {
            setupPaymentView();
        }
    }

    public final void setupPaymentView() {

        final View cancelButton = findViewById(R.id.iv_cancel_dialog);
        final TextView userBalance = findViewById(R.id.tv_price);
        final TextView tv_msg = findViewById(R.id.tv_msg);
        final View payButton = findViewById(R.id.tv_pay_btn);

        // greeting_coins is used as a display string, shown alone and at the start of the message,
        // e.g. 50 becomes 50, a space, then the payment text.
        String greetingCoins = SingletonUserInfo.getInstance().getArtistConfig().shoutout.greeting_coins;
        userBalance.setText(greetingCoins);
        tv_msg.setText(greetingCoins + " " + getContext().getString(R.string.activity_request_greeting_payment_msg));

        cancelButton.setOnClickListener(view -> dismiss());

        payButton.setOnClickListener(view -> pay(payButton));
    }

    public final void setupDateConfirmationView() {

        final View cancelButton1 = findViewById(R.id.iv_cancel_dialog);
        final TextView userBalance = findViewById(R.id.tv_price);
        final View cancelButton2 = findViewById(R.id.tv_cancel);
        final View payButton = findViewById(R.id.ll_pay_btn);

        final String greetingCoins = SingletonUserInfo.getInstance().getArtistConfig().shoutout.greeting_coins;
        userBalance.setText(greetingCoins);

        // Only this layout records cancellations; the plain payment view's close icon just
        // dismisses.
        cancelButton1.setOnClickListener(view -> {
            dismiss();
            MoEngageUtil.trackShoutoutPurchase(greetingCoins, "Cancelled", "User cancelled");
        });

        cancelButton2.setOnClickListener(view -> {
            dismiss();
            MoEngageUtil.trackShoutoutPurchase(greetingCoins, "Cancelled", "User cancelled");
        });

        payButton.setOnClickListener(view -> pay(payButton));
    }

    public final void pay(View payButton) {
        // Sends the params field, so it must be set before the pay button can be tapped.
        submitPayment(params, payButton);
    }

    public final void submitPayment(HashMap<String, Object> params, View view) {
        // Hiding the pay button while the call runs blocks a second submission; both callbacks
        // make it visible again.
        view.setVisibility(View.INVISIBLE);
        // Falls back to an empty token when none is stored, and the request is still sent.
        String authToken = PPSharedPreference.getInstance().getPreferences()
                .getString("auth_token", "");
        PostApiClient.getApi()
                .requestGreeting(authToken, params)
                .enqueue(new RestCallBack<RequestGreeting>() {
                    @Override
                    public void onSuccess(Response<RequestGreeting> response) {
                        view.setVisibility(View.VISIBLE);
                        RequestGreeting body = response.body();
                        // The price is read again so the deduction and tracking use the config as
                        // it stands when the reply arrives.
                        String greetingCoins = SingletonUserInfo.getInstance().getArtistConfig().shoutout.greeting_coins;
                        if (body != null) {
                            // A body with a non-200 code shows the server's message field; a 200
                            // body with the error flag set goes to the error-message branch
                            // instead.
                            if (response.code() == 200) {
                                if (!response.body().error) {
                                    // The balance is lowered locally, e.g. wallet 500 and price 50
                                    // stores 450; both strings must hold whole numbers or
                                    // Long.parseLong throws.
                                    long balance = Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance())
                                            - Long.parseLong(greetingCoins);
                                    SingletonUserInfo.getInstance().setWalletBalance(String.valueOf(balance));
                                    GreetingOrderDetail orderDetail = buildOrderDetail(body.data);
                                    GreetingOrderDetailActivity.launch(activity, orderDetail, true);
                                    dismiss();
                                    // Notifies any receiver registered for this action that a
                                    // request was placed.
                                    getContext().sendBroadcast(new Intent(
                                            "com.jaltanex.celebs.shoutout_greeting_request.abc_123_212_555"));
                                    MoEngageUtil.trackShoutoutPurchase(greetingCoins, "Success", "");
                                } else {
                                    // Only the first server message is shown, and only when it is
                                    // non-empty; otherwise the generic text is shown.
                                    String[] errorMessages = response.body().error_messages;
                                    if (errorMessages != null &&
                                            errorMessages.length > 0 && !errorMessages[0].isEmpty()) {
                                        String errorMessage = errorMessages[0];
                                        Utils.showMessage(activity, errorMessage);
                                        MoEngageUtil.trackShoutoutPurchase(greetingCoins, "Failed", errorMessage);
                                    } else {
                                        Toast.makeText(getContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                                        MoEngageUtil.trackShoutoutPurchase(greetingCoins, "Failed", "Error occurred but no error message was received");
                                    }

                                }
                            } else {
                                Toast.makeText(getContext(), body.message, Toast.LENGTH_SHORT).show();
                                MoEngageUtil.trackShoutoutPurchase(greetingCoins, "Failed", "HTTP status code is NOT 200");
                            }
                        } else {
                            Toast.makeText(getContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                            MoEngageUtil.trackShoutoutPurchase(greetingCoins, "Failed", "Response body is NULL");
                        }
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                        view.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                        MoEngageUtil.trackShoutoutPurchase(SingletonUserInfo.getInstance().getArtistConfig().shoutout.greeting_coins, "Failed",
                                "Error code: " + statusCode + ", error message: " + message);
                    }
                });
    }

    /**
     * Copies ids and shoutout fields from the reply, then walks the history to fill the status
     * dates. Submitted, processing and pending all write pendingDate, so the last of them in list
     * order wins; other statuses are ignored. passbook, shoutout and its history must be non-null,
     * or this throws.
     */
    public final GreetingOrderDetail buildOrderDetail(RequestGreeting.Data data) {
        GreetingOrderDetail orderDetail = new GreetingOrderDetail();
        orderDetail.orderId = data.passbook.id;
        RequestGreeting.Data.Shoutout shoutout = data.shoutout;
        orderDetail.shoutoutId = shoutout.id;
        orderDetail.occasionIconUrl = "occasion icon url";
        orderDetail.occasionName = shoutout.occasion.name;
        orderDetail.occasionDate = shoutout.scheduleAt;
        orderDetail.greetingReceiver = shoutout.toName;
        orderDetail.relationship = shoutout.relationship;
        orderDetail.message = shoutout.message;
        orderDetail.greetingSender = shoutout.fromName;
        orderDetail.paymentDate = shoutout.createdAt;
        for (GreetingsList.Data.History history : shoutout.history) {
            switch (history.status) {
                case "rejected":
                    orderDetail.declinedDate = history.executed_at;
                    break;
                case "submitted":
                case "processing":
                case "pending":
                    orderDetail.pendingDate = history.executed_at;
                    break;
                case "completed":
                    orderDetail.receivedDate = history.executed_at;
                    break;

            }
        }
        return orderDetail;
    }
}

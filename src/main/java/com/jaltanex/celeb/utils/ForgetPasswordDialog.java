/*
 * Full-screen dialog that takes an email address and asks the server to send a password reset.
 * onCreate prefills the field, from the given email or, when that is blank, from the signed-in
 * user's data, and then wires the two buttons. A valid address hides the reset button and reaches
 * requestPasswordReset through startReset, and the server's reply or error is shown in a message.
 * The reset button's visibility is the state shared with dismiss: it must be visible again before
 * dismiss is called, or the dialog stays open.
 */
package com.jaltanex.celeb.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.ResponseBean;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;

import retrofit2.Call;
import retrofit2.Response;

public class ForgetPasswordDialog extends Dialog {

    public EditText emailField;
    public TextView resetButton, backToLoginButton;
    public LinearLayout parentLayout;
    public String email = null;
    public ProgressBar progressBar;
    public final Context context;

    public ForgetPasswordDialog(@NonNull Context context, String email) {
        super(context);
        this.context = context;
        this.email = email;
    }


    // The reset button is hidden while a request is running; the dialog cannot be closed then
    @Override
    public void dismiss() {
        // Only GONE blocks closing; a button that is merely INVISIBLE still lets the dialog close.
        // GONE is exactly what the reset click sets while a request is running.
        if (resetButton.getVisibility() != View.GONE)
            super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_forget_password);
        // A transparent window background, together with the MATCH_PARENT size set next, leaves
        // all visible drawing to the inflated layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);


        emailField = findViewById(R.id.et_email_forget_password);

        resetButton = findViewById(R.id.tv_reset_forget_password);
        backToLoginButton = findViewById(R.id.tv_back_login_forget_password);
        parentLayout = findViewById(R.id.parent_forget_password);
        progressBar = findViewById(R.id.pb_login_btn);

        try {
            // A blank passed email falls back to the stored user email. A null passed email makes
            // trim throw, the catch absorbs it, and email stays null, so the field is not
            // prefilled.
            if (this.email.trim().isEmpty()) {
                this.email = SingletonUserInfo.getInstance().getUserData().email;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (this.email != null)
            emailField.post(new Runnable() {
                @Override
                public void run() {
                    emailField.setText(ForgetPasswordDialog.this.email);
                }
            });

        backToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed before validation, and trimmed again when the
                // address is sent, so they never reach the check or the server.
                String email = emailField.getText().toString().trim();
                if (!Utils.isValidEmail(email)) {
                    TextViewUtils.showError(emailField, getDialogContext(ForgetPasswordDialog.this).getResources().getString(R.string.msg_invalid_email), true);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Animates the layout change caused by hiding the button, on API 19 and
                        // above, where TransitionManager exists.
                        TransitionManager.beginDelayedTransition(getParentLayout(ForgetPasswordDialog.this));
                    }
                    // Hiding with GONE removes the button from the layout and also locks dismiss
                    // until the request's message has been closed.
                    getResetButton(ForgetPasswordDialog.this).setVisibility(View.GONE);
                    startReset(ForgetPasswordDialog.this, emailField.getText().toString().trim());
                }
            }
        });
    }


    /**
     * Static entry point used by the click listener; it only forwards the address to
     * requestPasswordReset on the given dialog.
     */
    public static void startReset(ForgetPasswordDialog dialog, String email) {
        dialog.requestPasswordReset(email);
    }


    public final void requestPasswordReset(String email) {
        // Sends the address along with a fixed second argument. The call is queued, and its result
        // arrives later through RestCallBack's onSuccess or onError.
        Call<ResponseBean> resp = PostApiClient.getApi().forgotPassword(email, "1.0.0");
        resp.enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onSuccess(Response<ResponseBean> response) {

                // Falls back to a generic error text when the body is missing or its message is
                // null or empty, so the user always sees some text.
                String responseText = getDialogContext(ForgetPasswordDialog.this).getString(R.string.txt_something_wrong);
                if (response.body() != null && response.body().message != null && response.body().message.length() > 0) {
                    responseText = response.body().message;
                }
                Utils.showMessage(getDialogContext(ForgetPasswordDialog.this), responseText, new Utils.Callback() {
                    @Override
                    public void onComplete() {
                        // The button is shown before dismiss because dismiss refuses to close
                        // while the button is GONE; swapping these two lines would leave the
                        // dialog open.
                        getResetButton(ForgetPasswordDialog.this).setVisibility(View.VISIBLE);
                        getProgressBar(ForgetPasswordDialog.this).setVisibility(View.GONE);
                        dismiss();
                    }
                });
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                // The error text comes from RestCallBack, and the cleanup after the message is the
                // same as on success.
                Utils.showMessage(getDialogContext(ForgetPasswordDialog.this), errorMsg, new Utils.Callback() {
                    @Override
                    public void onComplete() {
                        getResetButton(ForgetPasswordDialog.this).setVisibility(View.VISIBLE);
                        getProgressBar(ForgetPasswordDialog.this).setVisibility(View.GONE);
                        dismiss();
                    }
                });

            }
        });
    }

    /**
     * These static accessors let the anonymous listeners and callbacks reach the dialog's fields
     * through an explicit dialog reference.
     */
    public static Context getDialogContext(ForgetPasswordDialog dialog) {
        return dialog.context;
    }

    public static EditText getEmailField(ForgetPasswordDialog dialog) {
        return dialog.emailField;
    }

    public static TextView getResetButton(ForgetPasswordDialog dialog) {
        return dialog.resetButton;
    }

    public static LinearLayout getParentLayout(ForgetPasswordDialog dialog) {
        return dialog.parentLayout;
    }

    public static ProgressBar getProgressBar(ForgetPasswordDialog dialog) {
        return dialog.progressBar;
    }
}

/*
 * Shows a full-screen password-change form with old, new and confirm fields, checks them in a
 * fixed order and, when all checks pass, hands the old and new passwords to the callback given at
 * construction. Each field has its own touch listener that watches for a tap on its end icon and
 * calls the matching toggle method. That method flips the field between masked and plain text and
 * keeps a per-field flag in step with the icon. The change button's handler never dismisses the
 * dialog; the close icon, the back key and outside touches do. The forget link opens a separate
 * dialog on top.
 */
package com.jaltanex.celeb.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jaltanex.celeb.R;

public class ResetPasswordDialog extends Dialog {

    public ImageView changePasswordIcon;
    public EditText oldPassword,newPassword, confirmPassword;
    public TextView changePasswordButton, forgetPasswordButton;
    public Context hostContext;
    /**
     * Each flag starts true and is flipped only by its toggle method, which reads it to decide
     * which way to switch, so it must stay in step with the field's transformation and icon.
     */
    public boolean isOldPasswordHidden = true;
    public boolean isNewPasswordHidden = true;
    public boolean isConfirmPasswordHidden = true;

    /**
     * Receives the trimmed old and new passwords only after every check in the change button's
     * handler passes.
     */
    public ResetPasswordCallback callback;

    public interface ResetPasswordCallback {
        void onPasswordChangeRequested(String oldPassword,String newPassword);
    }

    public ResetPasswordDialog(@NonNull Context context, ResetPasswordCallback callback) {
        super(context);

        hostContext = context;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because the framework rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_reset_password);
        // The transparent background and full-window size leave all visible backing to the layout
        // itself.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        changePasswordIcon = findViewById(R.id.iv_cancel_dialog);
        oldPassword = findViewById(R.id.et_old_password);
        newPassword = findViewById(R.id.et_new_password);
        confirmPassword = findViewById(R.id.et_confirm_password);
        changePasswordButton = findViewById(R.id.tv_change_password);
        forgetPasswordButton = findViewById(R.id.tv_forget_password);

        oldPassword.setOnTouchListener((view, motionEvent) -> {
            try {

                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the end
                // icon; a release at or beyond the right edge minus that icon's width counts as an
                // icon tap, e.g. right 1000 and icon width 60 toggles for raw x from 940 on. With
                // no end icon, index 2 is null and the exception is caught and logged.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getRawX() >= (oldPassword.getRight() - oldPassword.getCompoundDrawables()[2].getBounds().width())) {
                    toggleOldPasswordVisibility();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Returning false leaves the event to the EditText, so focus, caret placement and the
            // keyboard still respond to the same tap.
            return false;
        });

        newPassword.setOnTouchListener((view, motionEvent) -> {
            try {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getRawX() >= (newPassword.getRight() - newPassword.getCompoundDrawables()[2].getBounds().width())) {
                   toggleNewPasswordVisibility();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        });

        confirmPassword.setOnTouchListener((view, motionEvent) -> {
            try {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getRawX() >= (confirmPassword.getRight() - confirmPassword.getCompoundDrawables()[2].getBounds().width())) {
                    toggleConfirmPasswordVisibility();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        });

        changePasswordIcon.setOnClickListener(view -> dismiss());

        changePasswordButton.setOnClickListener(view ->
                {

                    String oldPasswordErrorMessage = hostContext.getString(R.string.dialog_reset_password_err_old_pwd_empty);
                    String newPasswordErrorMessage = hostContext.getString(R.string.dialog_reset_password_err_new_pwd_empty);
                    String confirmPasswordErrorMessage = hostContext.getString(R.string.dialog_reset_password_err_cnf_pwd_empty);

                    // Values are trimmed, so a field holding only spaces counts as empty, and a
                    // typed value with outer spaces is checked and sent without them.
                    String oldPasswordString = oldPassword.getText().toString().trim();
                    String confirmPasswordString = confirmPassword.getText().toString().trim();
                    String newPasswordString = newPassword.getText().toString().trim();

                    // Checks run old empty, new empty, confirm empty, strength rule, match; each
                    // failure shows one error and returns, so with empty old and new fields only
                    // the old field shows an error on that tap.
                    if (oldPasswordString.isEmpty()) {
                        TextViewUtils.showError(oldPassword, oldPasswordErrorMessage, true);
                        return;
                    }

                    if (newPasswordString.isEmpty()) {
                        TextViewUtils.showError(newPassword, newPasswordErrorMessage, true);
                        return;
                    }

                    if (confirmPasswordString.isEmpty()) {
                        TextViewUtils.showError(confirmPassword, confirmPasswordErrorMessage, true);
                        return;
                    }

                    // The strength rule applies to the new password only, after the emptiness
                    // checks and before the match check.
                    if(!Utils.isValidPassword(newPasswordString)){
                        TextViewUtils.showError(newPassword, hostContext.getResources().getString(R.string.str_demo_password),true);
                        return;
                    }

                    // The comparison is exact and case-sensitive on the trimmed values; on success
                    // this handler leaves the dialog open.
                    if (newPasswordString.equals(confirmPasswordString)) {
                        callback.onPasswordChangeRequested(oldPasswordString, newPasswordString);
                    } else {
                        TextViewUtils.showError(confirmPassword,
                                hostContext.getResources().getString(R.string.error_password_not_matched), true);
                    }
                }
        );

        // This dialog is not dismissed first, so the new dialog appears on top of it.
        forgetPasswordButton.setOnClickListener(view -> new ForgetPasswordDialog(hostContext, "").show());

        // One listener is shared by all three fields, hence the cast; the caret shows only in the
        // focused field.
        View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
            EditText editText = (EditText) v;
            editText.setCursorVisible(hasFocus);
        };

        oldPassword.setOnFocusChangeListener(onFocusChangeListener);
        newPassword.setOnFocusChangeListener(onFocusChangeListener);
        confirmPassword.setOnFocusChangeListener(onFocusChangeListener);

    }

    public final void toggleConfirmPasswordVisibility() {
        // Does nothing while the field is empty, so tapping the icon of an empty field leaves both
        // the mask and the icon unchanged.
        if (null != confirmPassword && confirmPassword.getText().toString().length() > 0) {
            if (isConfirmPasswordHidden) {
                // A null transformation shows the text as typed; the selection is set to the
                // length so the caret stays after the last character once the transformation is
                // swapped.
                confirmPassword.setTransformationMethod(null);
                confirmPassword.setSelection(confirmPassword.length());
                confirmPassword.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, ContextCompat.getDrawable(hostContext, R.drawable.login_eye_open),
                        null);
                isConfirmPasswordHidden = false;
            } else {
                confirmPassword.setTransformationMethod(new PasswordTransformationMethod());
                confirmPassword.setSelection(confirmPassword.length());
                confirmPassword.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(hostContext, R.drawable.login_eye_icon),
                        null);
                isConfirmPasswordHidden = true;
            }
        }
    }

    /**
     * Same steps as the confirm toggle, applied to the new-password field and its own flag.
     */
    public final void toggleNewPasswordVisibility() {
        if (null != newPassword && newPassword.getText().toString().length() > 0) {
            if (isNewPasswordHidden) {
                newPassword.setTransformationMethod(null);
                newPassword.setSelection(newPassword.length());
                newPassword.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, ContextCompat.getDrawable(hostContext, R.drawable.login_eye_open),
                        null);
                isNewPasswordHidden = false;
            } else {
                newPassword.setTransformationMethod(new PasswordTransformationMethod());
                newPassword.setSelection(newPassword.length());
                newPassword.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(hostContext, R.drawable.login_eye_icon),
                        null);
                isNewPasswordHidden = true;
            }
        }
    }

    /**
     * Same steps as the confirm toggle, applied to the old-password field and its own flag.
     */
    public final void toggleOldPasswordVisibility() {
        if (null != oldPassword && oldPassword.getText().toString().length() > 0) {
            if (isOldPasswordHidden) {
                oldPassword.setTransformationMethod(null);
                oldPassword.setSelection(oldPassword.length());
                oldPassword.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, ContextCompat.getDrawable(hostContext, R.drawable.login_eye_open),
                        null);
                isOldPasswordHidden = false;
            } else {
                oldPassword.setTransformationMethod(new PasswordTransformationMethod());
                oldPassword.setSelection(oldPassword.length());
                oldPassword.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(hostContext, R.drawable.login_eye_icon),
                        null);
                isOldPasswordHidden = true;
            }
        }
    }
}

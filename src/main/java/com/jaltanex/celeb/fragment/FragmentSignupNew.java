/*
 * Builds the email sign-up form and hands a finished parameter map to the host LoginActivityNew's
 * registerUser. Validation runs as on the login form: email first, then a non-empty password,
 * stopping at the first bad field. The name is not checked and may be empty. The single password
 * is sent as both password and password_confirmation, with an empty last_name and identity set to
 * email.
 */
package com.jaltanex.celeb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.LoginActivityNew;
import com.jaltanex.celeb.utils.TextViewUtils;
import com.jaltanex.celeb.utils.Utils;

import java.util.HashMap;

/**
 * The email sign-up form LoginActivityNew hosts; back to login through the host.
 */
public class FragmentSignupNew extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_new, container, false);
        // The host must be a LoginActivityNew or this cast throws ClassCastException.
        final LoginActivityNew activity = (LoginActivityNew) getActivity();
        final EditText nameField = view.findViewById(R.id.et_signup_name);
        final EditText emailField = view.findViewById(R.id.et_signup_email);
        final EditText passwordField = view.findViewById(R.id.et_signup_password);

        view.findViewById(R.id.btn_signup).setOnClickListener(v -> {
            String email = emailField.getText().toString().trim();
            // Not trimmed, so spaces belong to the password and a password of only spaces passes
            // the empty check.
            String password = passwordField.getText().toString();
            if (!Utils.isValidEmail(email)) {
                TextViewUtils.showError(emailField, getString(R.string.msg_invalid_email), true);
            } else if (password.isEmpty()) {
                TextViewUtils.showError(passwordField, getString(R.string.msg_enter_password), true);
            } else {
                // Built only after both checks pass, so registerUser never gets an invalid email
                // or an empty password.
                HashMap<String, String> params = new HashMap<>();
                params.put("first_name", nameField.getText().toString().trim());
                params.put("last_name", "");
                params.put("email", email);
                params.put("password", password);
                params.put("password_confirmation", password);
                // The device id comes from the host class's static helper, given the host as
                // context.
                params.put("device_id", LoginActivityNew.getDeviceId(activity));
                params.put("identity", "email");
                activity.registerUser(params);
            }
        });
        // Leaves through the host's back handling rather than showing the login fragment directly.
        view.findViewById(R.id.tv_go_login).setOnClickListener(v -> activity.onBackPressed());
        return view;
    }
}

/*
 * Builds the login form and forwards every action to its host, which must be a LoginActivityNew or
 * the cast throws ClassCastException. The login button checks the email format first, then a
 * non-empty password, and marks only the first bad field. Valid input goes to loginWithEmail as
 * trimmed values. The social buttons call the host directly, and the sign-up link asks it to show
 * its fragmentSignup.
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

/**
 * The login form LoginActivityNew hosts: email and password, Facebook, Google, and a switch to sign-up.
 */
public class FragmentLoginNew extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_new, container, false);
        // Cast once when the view is built; every listener below calls this same host reference.
        final LoginActivityNew activity = (LoginActivityNew) getActivity();
        final EditText emailField = view.findViewById(R.id.et_login_email);
        final EditText passwordField = view.findViewById(R.id.et_login_password);

        view.findViewById(R.id.btn_login).setOnClickListener(v -> {
            String email = emailField.getText().toString().trim();
            // The password is trimmed here, so surrounding spaces are not sent; the sign-up form
            // sends it untrimmed.
            String password = passwordField.getText().toString().trim();
            if (!Utils.isValidEmail(email)) {
                TextViewUtils.showError(emailField, getString(R.string.msg_invalid_email), true);
            } else if (password.isEmpty()) {
                TextViewUtils.showError(passwordField, getString(R.string.msg_enter_password), true);
            } else {
                // Reached only when both checks pass; the host does the sign-in.
                activity.loginWithEmail(email, password);
            }
        });
        view.findViewById(R.id.btn_login_facebook).setOnClickListener(v -> activity.loginWithFacebook());
        view.findViewById(R.id.btn_login_google).setOnClickListener(v -> activity.loginWithGoogle());
        view.findViewById(R.id.tv_go_signup).setOnClickListener(v -> activity.showFragment(activity.fragmentSignup));
        return view;
    }
}

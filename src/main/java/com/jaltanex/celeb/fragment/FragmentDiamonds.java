/*
 * Shows the user's coin balance and offers one purchase path, chosen by the paytm_build resource
 * flag. onCreate captures the host activity and the stored auth token, and bindViews shows one of
 * two wallet layouts and routes its clicks to onClick. On the first resume the balance is fetched
 * from the server and stored in SingletonUserInfo; later resumes redisplay that shared balance. In
 * the alternate wallet path, startPaytmPurchase checks the network, the token and an in-flight
 * flag, then fetchCoinPackages converts the returned packages and passes them to PaytmPkgActivity.
 */
package com.jaltanex.celeb.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.ActivityPurchaseCoins;
import com.jaltanex.celeb.activity.PaytmPkgActivity;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.coinpackages.Coins;
import com.jaltanex.celeb.models.coinpackages.CoinsAllPackages;
import com.jaltanex.celeb.models.coinpackages.InAppProductItem;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.razrcorp.customui.CustomFontTextView;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * This Fragment shows the coin balance and fetches coin packages from server for purchase
 */
public class FragmentDiamonds extends Fragment implements View.OnClickListener {
    public Context context;
    public LinearLayout googleWalletLayout;
    public LinearLayout paytmWalletLayout;
    public String authToken;
    public CustomFontTextView coinsText, googleWalletText;
    public ProgressBar progressBar;
    /**
     * Stays null until a balance fetch succeeds, and onResume uses it to choose between fetching
     * and redisplaying.
     */
    public String coinsValue;
    /**
     * Replaced by a new list on each successful package fetch, then passed to PaytmPkgActivity as
     * a parcelable extra.
     */
    public ArrayList<InAppProductItem> packages = new ArrayList<>();
    /**
     * Set just before the package request and cleared in both callbacks, so only one package
     * request runs at a time.
     */
    public boolean purchaseInProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Read once at creation and empty when no token is stored, in which case
        // startPaytmPurchase does nothing.
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diamonds, container, false);
        bindViews(view);

        return view;
    }

    /**
     * Checks in order: no network shows a toast, an empty token returns silently, and a request
     * already in flight shows a toast.
     */
    public final void startPaytmPurchase() {
        if (Utils.isNetworkAvailable(context)) {
            if (authToken.length() > 0) {
                if (!purchaseInProgress) {
                    fetchCoinPackages();
                } else {
                    Toast.makeText(context, "Operation is in progress", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }


    public final void fetchCoinPackages() {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.style_progressBar);
        progressDialog.setMessage("Please wait");
        // The context is cast to Activity, which holds because onCreate sets it from
        // getActivity(). The dialog is skipped while the activity is finishing.
        if (!((Activity) context).isFinishing()) {
            progressDialog.show();
        }
        purchaseInProgress = true;
        ApiClient.getApi().getCoinPackages("YOUR_APP_ID", "android", "1.0.0")
                .enqueue(new RestCallBack<CoinsAllPackages>() {
                    @Override
                    public void onSuccess(Response<CoinsAllPackages> response) {
                        purchaseInProgress = false;
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response.body() != null) {
                            if (response.body().status_code == 200) {
                                if (response.body().data != null) {
                                    if (response.body().data.list.length > 0) {
                                        packages = new ArrayList<>();
                                        for (int i = 0; i < response.body().data.list.length; i++) {
                                            // Each item is converted inside its own try, so a
                                            // failing item is dropped and the rest are kept.
                                            try {
                                                InAppProductItem coinsPackageItem = new InAppProductItem();
                                                coinsPackageItem.packageId = response.body().data.list[i]._id;
                                                // The price shown is "INR " followed by the number;
                                                // a price of 99 becomes "INR 99".
                                                coinsPackageItem.price = "INR" + " " + String.valueOf(response.body().data.list[i].price);
                                                coinsPackageItem.coins = response.body().data.list[i].coins;
                                                coinsPackageItem.price_currency_code = "INR";
                                                coinsPackageItem.type = "Paytm";
                                                packages.add(coinsPackageItem);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // An empty result here means every item failed to convert.
                                        if (packages.size() > 0) {
                                            startActivity(new Intent(getHostContext(), PaytmPkgActivity.class)
                                                    .putParcelableArrayListExtra("PKG_LIST", getPackages()));
                                        } else {
                                            Toast.makeText(getHostContext(), "Server error", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // An empty list, null data and a non-200 status all show
                                        // the server's message instead of opening the package
                                        // screen.
                                        Toast.makeText(getHostContext(), response.body().message, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getHostContext(), response.body().message, Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                Toast.makeText(getHostContext(), response.body().message, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getHostContext(), "Server error", Toast.LENGTH_SHORT).show();
                        }


                    }


                    @Override
                    public void onError(int i, String msg) {
                        purchaseInProgress = false;
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getHostContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Exactly one layout is made visible. The click listener goes on the whole layout for one path
     * but only on the text for the other, matching the two ids checked in onClick.
     */
    public final void updateWalletVisibility(boolean isBuildPaytm) {

        if (isBuildPaytm) {
            paytmWalletLayout.setVisibility(View.VISIBLE);
            googleWalletLayout.setVisibility(View.GONE);
            paytmWalletLayout.setOnClickListener(this);
        } else {
            paytmWalletLayout.setVisibility(View.GONE);
            googleWalletLayout.setVisibility(View.VISIBLE);
            googleWalletText.setOnClickListener(this);
        }

    }

    public final void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarCoins);
        coinsText = (CustomFontTextView) view.findViewById(R.id.tvXpCount);
        googleWalletText = (CustomFontTextView) view.findViewById(R.id.tvGoogleWallet);
        googleWalletLayout = (LinearLayout) view.findViewById(R.id.layoutGoogleWallet);
        paytmWalletLayout = (LinearLayout) view.findViewById(R.id.layoutPaytmWallet);
        // Needs context, so onCreate must have run first.
        updateWalletVisibility(context.getResources().getBoolean(R.bool.paytm_build));
    }

    @Override
    public void onResume() {
        // coinsValue outlives the view, so after the first successful fetch, later resumes skip
        // the network call.
        if (coinsValue == null)
            fetchCoinBalance();
        else
            refreshCoinsDisplay();
        super.onResume();
    }

    /**
     * Success updates the text, coinsValue and the shared balance only when the status is 200 and
     * coins is non-null. Any other response just hides the spinner and leaves the text as it was.
     */
    public final void fetchCoinBalance() {
        progressBar.setVisibility(View.VISIBLE);
        PostApiClient.getApi().getCoinsXp(authToken, "1.0.0")
                .enqueue(new RestCallBack<Coins>() {
                    @Override
                    public void onSuccess(Response<Coins> response) {
                        progressBar.setVisibility(View.GONE);
                        if (response.body() != null) {
                            if (response.body().status_code == 200) {
                                if (response.body().data != null) {
                                    if (response.body().data.coins != null) {
                                        coinsValue = response.body().data.coins;
                                        ViewUtils.setTextOrHide(getCoinsText(), response.body().data.coins);
                                        SingletonUserInfo.getInstance().setWalletBalance(response.body().data.coins);
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // On failure the display falls back to the shared balance, or to "0" if
                        // there is none.
                        progressBar.setVisibility(View.GONE);
                        refreshCoinsDisplay();
                        Toast.makeText(getHostContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A non-empty shared balance is shown after a 1200 ms spinner. Because the balance is read
     * when the delay ends, a change made during the delay is still shown. A null or empty balance
     * shows "0" at once.
     */
    public final void refreshCoinsDisplay() {
        if (SingletonUserInfo.getInstance().getWalletBalance() != null) {
            if (SingletonUserInfo.getInstance().getWalletBalance().length() > 0) {
                progressBar.setVisibility(View.VISIBLE);
                coinsText.setText("");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        ViewUtils.setTextOrHide(getCoinsText(), SingletonUserInfo.getInstance().getWalletBalance());
                    }
                }, 1200);
            } else {
                ViewUtils.setTextOrHide(coinsText, "0");
            }
        } else {
            ViewUtils.setTextOrHide(coinsText, "0");
        }
    }

    private Context getHostContext() {
        return context;
    }

    private CustomFontTextView getCoinsText() {
        return coinsText;
    }

    private ArrayList<InAppProductItem> getPackages() {
        return packages;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvGoogleWallet) {
            MoEngageUtil.trackUiClicked("Wallet_Coins_Tab_GoogleWallet");
            startActivity(new Intent(context, ActivityPurchaseCoins.class));
        } else if (id == R.id.layoutPaytmWallet) {
            MoEngageUtil.trackUiClicked("Wallet_Coins_Tab_PaytmWallet");
            // The purchase starts only when Utils.isDoubleClick returns false.
            if (!Utils.isDoubleClick())
                startPaytmPurchase();
        }
    }

}

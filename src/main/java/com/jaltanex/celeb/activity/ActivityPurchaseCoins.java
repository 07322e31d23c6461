/*
 * Shows the coin packs the server offers, starts a Google Play purchase for the tapped pack and
 * has the server capture the finished purchase. fetchPackages fills the packages array and the
 * display rows in one pass, so a row position indexes the array. onItemClick2 keeps the tapped
 * pack in selectedPackage, which onIabPurchaseFinished reads back to build the order for
 * captureOrder. Only a 200 reply with valid_transaction 1 consumes the purchase, raises the cached
 * balance by the pack's coins and closes the screen. Subclasses change just the rows by overriding
 * showPackages.
 */
package com.jaltanex.celeb.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.adapter.InAppPackagesAdapter;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.models.coinpackages.CoinsAllPackages;
import com.jaltanex.celeb.models.coinpackages.InAppOrderStatus;
import com.jaltanex.celeb.models.sqlite.InAppPackages;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.util.IabHelper;
import com.jaltanex.celeb.util.IabResult;
import com.jaltanex.celeb.util.Purchase;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * Coin packs bought through Google Play: the purchase goes to the server (captureAndroidOrder),
 * and only a valid transaction adds the pack's coins to the wallet.
 */
public class ActivityPurchaseCoins extends RazrActivity implements ClickItemPosition, IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Kept for the network callbacks, which show toasts and build adapters with it; DialogBuyCoins
     * reads it too.
     */
    public Context activityContext;
    public String authToken;
    public RecyclerView recyclerView;
    public TextView walletBalanceView;
    public ProgressBar progressBar;
    /**
     * Created in onCreate before the packages load, so it exists before any row can be tapped;
     * both launchPurchaseFlow and consume go through it.
     */
    public IabHelper iabHelper;
    /**
     * The server's packs in the same order as the displayed rows, so a row position indexes this
     * array. It stays null until the first successful load, so earlier taps do nothing.
     */
    public CoinsAllPackages.Data.Item[] packages;
    /**
     * Written when a pack is tapped and read when Play reports the purchase, linking the two
     * callbacks.
     */
    public CoinsAllPackages.Data.Item selectedPackage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        Utils.init(activityContext);
        setContentView(R.layout.activity_purchase_coins);
        // Read once here; every captureOrder call sends this token.
        authToken = SingletonUserInfo.getInstance().getAuthToken();
        recyclerView = findViewById(R.id.rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        progressBar = findViewById(R.id.proBar);
        findViewById(R.id.iv_back_arrow).setOnClickListener(view -> onBackPressed());
        // A null cached balance leaves the view as the layout has it instead of showing a value.
        if (SingletonUserInfo.getInstance().getWalletBalance() != null) {
            ViewUtils.setTextOrHide(walletBalanceView, SingletonUserInfo.getInstance().getWalletBalance());
        }
        iabHelper = new IabHelper(activityContext);
        fetchPackages();
    }

    public final void fetchPackages() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getApi().getCoinPackages("YOUR_APP_ID", "android", "1.0.0").enqueue(new RestCallBack<CoinsAllPackages>() {
            @Override
            public void onSuccess(Response<CoinsAllPackages> response) {
                progressBar.setVisibility(View.GONE);
                CoinsAllPackages body = response.body();
                // An empty list is handled like a failed call: a toast and no rows.
                if (body != null && body.status_code == 200 && body.data != null && body.data.list != null && body.data.list.length > 0) {
                    packages = body.data.list;
                    List<InAppPackages> rows = new ArrayList<>();
                    for (CoinsAllPackages.Data.Item item : packages) {
                        InAppPackages row = new InAppPackages();
                        // Rows hold display strings only: coins 100 and price 49 become "100" and
                        // "INR 49".
                        row.coins = String.valueOf(item.coins);
                        row.price = "INR " + item.price;
                        row.offer = item.offer;
                        rows.add(row);
                    }
                    showPackages(rows);
                } else {
                    Toast.makeText(activityContext, body != null && body.message != null ? body.message : getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showPackages(List<InAppPackages> rows) {
        recyclerView.setAdapter(new InAppPackagesAdapter(activityContext, rows, this));
    }

    /**
     * The pack's id is its Play product id.
     */
    @Override
    public void onItemClick2(int id, int position, Object object) {
        // Only tap id 0 starts a purchase.
        if (id == 0 && packages != null) {
            selectedPackage = packages[position];
            // The result comes back to onIabPurchaseFinished because this activity is passed as
            // the listener.
            iabHelper.launchPurchaseFlow(selectedPackage._id, SingletonUserInfo.getInstance().getUserData()._id, this);
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // A failed flow only shows its message; nothing reaches the server and the balance is
        // untouched.
        if (result.isFailure()) {
            Toast.makeText(activityContext, result.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> order = new HashMap<>();
        order.put("package_id", selectedPackage._id);
        order.put("vendor_order_id", purchase.getOrderId());
        order.put("purchase_token", purchase.getToken());
        // The price is the pack's listed price, sent with the fixed INR code that the row labels
        // also use.
        order.put("transaction_price", selectedPackage.price);
        order.put("currency_code", "INR");
        captureOrder(order, purchase, selectedPackage.coins);
    }

    public final void captureOrder(HashMap<String, Object> order, Purchase purchase, int coins) {
        progressBar.setVisibility(View.VISIBLE);
        PostApiClient.getApi().captureAndroidOrder(authToken, order, "1.0.0").enqueue(new RestCallBack<InAppOrderStatus>() {
            @Override
            public void onSuccess(Response<InAppOrderStatus> response) {
                progressBar.setVisibility(View.GONE);
                InAppOrderStatus body = response.body();
                // Anything short of status 200 with valid_transaction 1 leaves the purchase
                // unconsumed and the balance unchanged.
                if (body != null && body.status_code == 200 && body.data != null && body.data.valid_transaction == 1) {
                    iabHelper.consume(purchase);
                    String balance = SingletonUserInfo.getInstance().getWalletBalance();
                    // The balance is a decimal string, and a null one counts as 0: "250" plus a
                    // 100-coin pack stores "350".
                    SingletonUserInfo.getInstance().setWalletBalance("" + (Long.parseLong(balance != null ? balance : "0") + coins));
                    Toast.makeText(activityContext, "Transaction successful", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Utils.showAlertDialog(activityContext, getString(R.string.str_info), getString(R.string.str_something_went_wrong), true);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                progressBar.setVisibility(View.GONE);
                Utils.showAlertDialog(activityContext, getString(R.string.str_info), getString(R.string.str_something_went_wrong), true);
            }
        });
    }
}

/*
 * Builds a swipeable row of tabbed pages from the user's bucket list, which is held in
 * SingletonUserInfo. onCreateView binds the views, then loadBuckets filters the shared list,
 * buildFragments turns each bucket code into a page fragment, and setupTabs attaches the adapter
 * and tab strip and finally shows or hides the low-balance banner. The buckets and fragments lists
 * are read by page index: tab labels, custom tab views and the page-change listener all look up
 * buckets by page position. bindListeners runs last and adds the banner's close and recharge
 * actions, plus a page listener that reports when the selected page sits next to the directline
 * bucket.
 */
package com.jaltanex.celeb.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.activity.ActivityPurchaseCoins;
import com.jaltanex.celeb.activity.WalletActivity;
import com.jaltanex.celeb.activity.WebLinkActivity;
import com.jaltanex.celeb.adapter.BucketMenuAdapter;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.homepage.FragmentHome;
import com.jaltanex.celeb.models.BucketDetails;
import com.jaltanex.celeb.test.TestUtil;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.jaltanex.celeb.wardrobe.FragmentWardrobe;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class  FragmentCustomViewPager extends Fragment {
    /**
     * Page index selected once the adapter is attached in setupTabs. When the framework recreates
     * the fragment it uses the no-argument constructor, which leaves this at 0.
     */
    public int initialPosition;



    public TabLayout tabLayout;
    public ViewPager viewPager;
    public BucketMenuAdapter adapter;
    public ArrayList<Fragment> fragments;
    public ArrayList<BucketDetails> buckets;

    public RelativeLayout balanceAlertLayout;
    public ImageButton closeButton;
    public TextView rechargeText, titleText;
    public Context context;
    public ImageView ecommerceImage;

    /**
     * The context stored here is replaced by getActivity() in onCreate, so it only matters before
     * onCreate runs.
     */
    public FragmentCustomViewPager(Context context, int initialPosition) {
        this.initialPosition = initialPosition;
        this.context = context;
    }
    public FragmentCustomViewPager() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("FragmentCustomViewPager", "onCreate");
        // A retained instance survives configuration changes, so these fields keep their values
        // while the view is rebuilt.
        this.setRetainInstance(true);
        context = getActivity();
        buckets = new ArrayList<>();
        // Kept when already populated so a retained instance does not lose its page list;
        // onCreateView clears both lists before rebuilding, so a retained instance does not add
        // the pages again.
        if (fragments == null)
            fragments = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_view_pager, container, false);
        Log.d("FragmentCustomViewPager", "onCreateView");
        bindViews(view);
        buckets.clear();
        fragments.clear();
        // Order matters: loadBuckets fills buckets, buildFragments builds pages from them and
        // calls setupTabs, which needs the views from bindViews. bindListeners comes last because
        // its page listener reads buckets.
        loadBuckets();
        buildFragments();
        bindListeners();
        TestUtil.run(() -> {

        });
        return view;
    }

    @Override
    public void onDestroy() {
        // Clears the pager's adapter before destruction, so the pager no longer holds the adapter
        // and its fragment list.
        viewPager.setAdapter(null);
        super.onDestroy();
        Log.d("FragmentCustomViewPager", "onDestroy");
    }

    @Override
    public void onDestroyView() {
        Log.d("FragmentCustomViewPager", "onDestroyView");
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        Log.d("FragmentCustomViewPager", "onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("FragmentCustomViewPager", "onPause");

    }

    @Override
    public void onResume() {
        Log.d("FragmentCustomViewPager", "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d("FragmentCustomViewPager", "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("FragmentCustomViewPager", "onStop");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.d("FragmentCustomViewPager", "onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d("FragmentCustomViewPager", "onAttach");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("FragmentCustomViewPager", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    public final void applySelectedTab(View view) {
        ImageView tabIcon = (ImageView) view.findViewById(R.id.iv_tab_icon);
        TextView tabName = (TextView) view.findViewById(R.id.tv_tab_name);
    }

    public final void applyUnselectedTab(View view) {
        ImageView tabIcon = (ImageView) view.findViewById(R.id.iv_tab_icon);
        TextView tabName = (TextView) view.findViewById(R.id.tv_tab_name);

    }

    /**
     * Must run before setupTabs, updateLowBalanceAlert and bindListeners, which all use these
     * fields.
     */
    public final void bindViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.frag_pager);
        balanceAlertLayout = view.findViewById(R.id.layoutBalanceAlert);
        closeButton = view.findViewById(R.id.ibClose);
        rechargeText = view.findViewById(R.id.tvRecharge);
        titleText = view.findViewById(R.id.tvMsgTitle);
        ecommerceImage = view.findViewById(R.id.ivEcommerce);
    }

    public ArrayList<Fragment> getFragments() {
        return this.fragments;
    }


    /**
     * Does nothing before the view exists or before an adapter is set, for example when called
     * ahead of onCreateView. Otherwise the page change is posted to the pager's queue, so it runs
     * after the pager's pending work.
     */
    public void setCurrentPage(int page) {
        if (viewPager == null) return;
        if (viewPager.getAdapter() != null)
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(page);
                }
            });
    }

    public final void setupTabs() {
        try {

            adapter = new BucketMenuAdapter(getChildFragmentManager(), fragments, 1);
            // Keeps one page on each side of the current page alive.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(initialPosition);
            // Creates one tab per adapter page and replaces any earlier tabs, so addTabs must come
            // after it to read the final tab count.
            tabLayout.setupWithViewPager(viewPager);
            addTabs(tabLayout);
            // Added after addTabs, because the callbacks read each tab's custom view.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int tabIconColor = tab.getPosition();
                    View view = tabLayout.getTabAt(tabIconColor).getCustomView();
                    applySelectedTab(view);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    int tabIconColor = tab.getPosition();
                    View view = tabLayout.getTabAt(tabIconColor).getCustomView();
                    applyUnselectedTab(view);

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when setup throws, since the catch above only prints the exception.
        updateLowBalanceAlert();
    }

    public final void addTabs(TabLayout tabLayout) {
        // Tab count comes from the adapter, while labels come from buckets; buildFragments drops
        // buckets whose code produced no fragment, so the two lists stay aligned.
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            String tabName;
            String photoUrlRaw;
            tabName = buckets.get(i).name;
            // Falls back to an empty string when the bucket has no photo or the photo has no
            // thumb.
            photoUrlRaw = buckets.get(i).photo != null ? (buckets.get(i).photo.thumb != null ? buckets.get(i).photo.thumb : "") : "";
            addTab(i, photoUrlRaw, tabName);
        }
    }

    /**
     * Copies the shared buckets in order, skipping the codes ask, top-fans, music and favourite.
     * For example, [home, ask, videos] becomes [home, videos]. A null or empty shared list leaves
     * buckets empty, so buildFragments then sets up no tabs.
     */
    public void loadBuckets() {
        if (SingletonUserInfo.getInstance().getBucketDetailsList() != null) {
            if (SingletonUserInfo.getInstance().getBucketDetailsList().size() > 0) {
                for (int i = 0; i <= SingletonUserInfo.getInstance().getBucketDetailsList().size() - 1; i++) {
                    if (!SingletonUserInfo.getInstance().getBucketDetailsList().get(i).code.equals("ask")) {
                            if (!SingletonUserInfo.getInstance().getBucketDetailsList().get(i).code.equals("top-fans")) {
                                if (!SingletonUserInfo.getInstance().getBucketDetailsList().get(i).code.equals("music")) {
                                    if (!SingletonUserInfo.getInstance().getBucketDetailsList().get(i).code.equals("favourite")) {
                                        buckets.add(SingletonUserInfo.getInstance().getBucketDetailsList().get(i));
                                    }
                                }
                            }
                    }
                }
            }
        }
    }

    /**
     * Adds one page per recognised bucket code; unknown codes get no fragment and are removed
     * from buckets.
     */
    public final void buildFragments() {
        // Each bucket is round-tripped through Gson into a JSONObject only to test for a "code"
        // key. Gson omits null fields by default, so a bucket with a null code never reaches the
        // switch, where a null string would throw.
        JSONObject objectJSON = null;
        if (buckets != null) {
            if (buckets.size() > 0) {
                for (int i = 0; i <= buckets.size() - 1; i++) {
                    Gson gson = new Gson();
                    String json = gson.toJson(buckets.get(i));
                    try {
                        objectJSON = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        objectJSON = null;
                    }

                    if (objectJSON != null) {
                        if (objectJSON.has("code")) {
                            switch (buckets.get(i).code) {
                                case "home": {
                                    fragments.add(FragmentHome.newInstance(null));
                                    break;
                                }
                                case "social-life": {
                                    fragments.add(new FragmentSocialFeeds().initContentFragment(buckets.get(i)));
                                    break;
                                }
                                case "photos":
                                case "fitness-studio":
                                case "polestar":
                                case "bodyholic":
                                case "travel":
                                case "foodgasm":
                                case "events":
                                case "behind-the-scenes":
                                case "exclusive":
                                case "shows":
                                case "shutter-up": {
                                    fragments.add(new FragmentShutterUp().newInstance(buckets.get(i)));
                                    break;
                                }
                                case "videos": {
                                    fragments.add(new FragmentVideos().newInstance(buckets.get(i)));
                                    break;
                                }
                                case "private-video-call": {
                                    fragments.add(FragmentPrivateCall.newInstance(buckets.get(i)));
                                    break;
                                }
                                case "shoutout": {
                                    fragments.add(GreetingsParentFragment.newInstance(buckets.get(i)));
                                    break;
                                }
                                case "directline": {
                                    fragments.add(FragmentDirectLine.newInstance(buckets.get(i)));
                                    break;
                                }
                                case "wardrobe": {
                                    fragments.add(FragmentWardrobe.newInstance(buckets.get(i)));
                                    break;
                                }
                                // Removing the bucket shifts the next one into index i, so i is
                                // decremented to revisit it. For [home, foo, videos], foo is
                                // removed at i=1, i drops to 0, and the loop moves to 1, which is
                                // now videos.
                                default: {
                                    buckets.remove(i);
                                    i--;
                                    break;
                                }
                            }
                        }
                    }

                }
                // Reached whenever at least one bucket was loaded, even if every bucket was then
                // removed and fragments is empty.
                setupTabs();
            }
        }
    }

    /**
     * Position must be below the tab count, because getTabAt returns the tab that
     * setupWithViewPager created there.
     */
    public final void addTab(int position, String photoUrl, String tabName) {
        Log.d("FragmentCustomViewPager", "setTabs: " + position + ", tab name " + tabName + ", photo url " + photoUrl);
        // Inflated without a parent; the tab layout becomes its parent through setCustomView.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.item_custom_tab, null);
        ImageView tabIcon = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
        Glide.with(getContext()).load(photoUrl).into(tabIcon);
        TextView tabRowName = (TextView) tabView.findViewById(R.id.tv_tab_name);
        tabRowName.setText(tabName);
        tabLayout.getTabAt(position).setCustomView(tabView);


    }

    public final void updateLowBalanceAlert() {
        // Runs only when an auth token exists; otherwise neither the banner nor the web link is
        // touched.
        if (SingletonUserInfo.getInstance().getAuthToken().length() > 0) {
            String title = RazrApplication.remoteConfig.getString("low_balance_alert_msg");
            if (title.length() > 0)
                ViewUtils.setTextOrHide(titleText, RazrApplication.remoteConfig.getString("low_balance_alert_msg"));
            // Remote-config threshold. For example, a balance of "40" against "50" shows the
            // banner, while "60" or a null balance hides it. Both strings must parse as whole
            // numbers for Long.parseLong. An empty threshold leaves the banner's visibility
            // unchanged.
            String amount = RazrApplication.remoteConfig.getString("low_balance_alert_key");
            if (amount.length() > 0) {
                if (SingletonUserInfo.getInstance().getWalletBalance() != null
                        && Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) <
                            Long.parseLong(amount)) {
                    balanceAlertLayout.setVisibility(View.VISIBLE);
                } else {
                    balanceAlertLayout.setVisibility(View.GONE);
                }
            }
            setupWebLink();
        }

    }

    public final void setupWebLink() {
        // The image stays in its layout state unless the remote flag is on. The URL is read again
        // at click time, and an empty URL makes the click do nothing.
        if (RazrApplication.remoteConfig.getBoolean("isWebEnabled")) {
            if (ecommerceImage != null) {
                ecommerceImage.setVisibility(View.VISIBLE);
                ecommerceImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (RazrApplication.remoteConfig.getString("web_url").length() > 0) {
                            startActivity(new Intent(getHostContext(), WebLinkActivity.class)
                                    .putExtra("webURL", RazrApplication.remoteConfig.getString("web_url"))
                                    .putExtra("webTITLE", RazrApplication.remoteConfig.getString("web_label"))
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                        }
                    }
                });

            }
        }
    }


    public final void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                balanceAlertLayout.setVisibility(View.GONE);
            }
        });
        rechargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                balanceAlertLayout.setVisibility(View.GONE);
                // The paytm_build resource flag chooses WalletActivity; otherwise the click opens
                // ActivityPurchaseCoins. The banner is hidden first in both cases.
                if (getHostContext().getResources().getBoolean(R.bool.paytm_build))
                    getHostContext().startActivity(new Intent(getHostContext(), WalletActivity.class));
                else
                    startActivity(new Intent(getHostContext(), ActivityPurchaseCoins.class));
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // The page index doubles as an index into buckets, which relies on the two lists
                // being aligned.
                MoEngageUtil.trackUiClicked(getBuckets().get(i).name);

                // Interior pages check both neighbours, while the first and last pages check only
                // their single neighbour. For example, with [home, directline, videos], selecting
                // page 0 finds directline at index 1 and reports adjacency. Only true is ever
                // passed.
                if (i >= 1 && i < getBuckets().size() - 1) {
                    String leftCode = getBuckets().get(i - 1).code;
                    String rightCode = getBuckets().get(i + 1).code;
                    if (leftCode.equals("directline") || rightCode.equals("directline"))
                        Utils.onDirectLineAdjacent(FragmentCustomViewPager.this, true);
                } else {
                    if (i == 0) {
                        if (getBuckets().get(i + 1).code.equals("directline"))
                            Utils.onDirectLineAdjacent(FragmentCustomViewPager.this, true);
                    }
                    if (i == getBuckets().size() - 1) {
                        if (getBuckets().get(i - 1).code.equals("directline"))
                            Utils.onDirectLineAdjacent(FragmentCustomViewPager.this, true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }


    private Context getHostContext() {
        return context;
    }


    private ArrayList<BucketDetails> getBuckets() {
        return buckets;
    }
}

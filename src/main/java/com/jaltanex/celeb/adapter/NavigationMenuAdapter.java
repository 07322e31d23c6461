/*
 * Builds the navigation drawer list from BucketDetails with two row kinds. A bucket whose code
 * equals "shoutout" (ignoring case) gets an expandable row of type 1, and every other bucket gets
 * a plain row of type 0. Taps go both to the hosting HomeScreen through onDrawerItemSelected and
 * to the ClickItemPosition listener, so the context must be a HomeScreen. PPSharedPreference flags
 * decide the new-feature badges and whether a shoutout tap expands its two options or is reported
 * directly. refreshShoutout sets animateShoutout and rebinds the shoutout row, which then opens
 * its options once and clears the flag.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.models.BucketDetails;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NavigationMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<BucketDetails> items;
    public ClickItemPosition clickListener;
    public int selectedIndex = -1;
    /**
     * One-shot flag: set by refreshShoutout and cleared by the next bind of the shoutout row.
     */
    public boolean animateShoutout = false;

    public NavigationMenuAdapter(Context context, ArrayList<BucketDetails> items, ClickItemPosition clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Matching ignores case, so "Shoutout" also gets the expandable row.
        if (items.get(position).code.equalsIgnoreCase("shoutout")) {
            return 1;
        } else {
            return 0;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 0 gets the shoutout layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_nav_menu_drawer, parent, false);
            return new NavigationMenuAdapter.ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_nav_request_greetings, parent, false);
            return new NavigationMenuAdapter.ShoutoutViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final BucketDetails details = items.get(position);
        // The cast below relies on getItemViewType matching the type used in onCreateViewHolder.
        if (getItemViewType(position) == 0) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            String name = items.get(position).name;
            // Locale.ENGLISH keeps upper-casing independent of the device locale.
            viewHolder.getName().setText(name.toUpperCase(Locale.ENGLISH));
            // The icon is GONE rather than blank when there is no non-empty xsmall photo.
            if (details.photo != null && details.photo.xsmall != null && !details.photo.xsmall.isEmpty()) {
                viewHolder.getIcon().setVisibility(View.VISIBLE);
                loadImage(viewHolder.getIcon(), details.photo.xsmall);
            } else {
                viewHolder.getIcon().setVisibility(View.GONE);
            }
            // The "ask" row shows its new-feature badge until the preference records that it was
            // shown; a tap records it and hides the badge.
            if (details.code != null && details.code.equals("ask")) {
                if (PPSharedPreference.getInstance().isAskNewFeature()) {
                    viewHolder.getNewFeature().setVisibility(View.GONE);
                } else {
                    viewHolder.getNewFeature().setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.getNewFeature().setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item view's id is set to the bind position, so HomeScreen receives a
                    // position from plain rows, whereas shoutout rows pass a layout view id.
                    viewHolder.itemView.setId(position);
                    if (details.code != null && details.code.equals("ask") && !PPSharedPreference.getInstance().isAskNewFeature()) {
                        viewHolder.getNewFeature().setVisibility(View.GONE);
                        PPSharedPreference.getInstance().markAskNewFeatureShown();
                    }
                    ((HomeScreen) context).onDrawerItemSelected(viewHolder.itemView.getId());
                    clickListener.onItemClick2(0, viewHolder.getAdapterPosition(), items.get(position));
                }
            });
        } else {
            ShoutoutViewHolder shoutoutHolder = (ShoutoutViewHolder) holder;
            shoutoutHolder.label.setText(details.name);
            // Collapsed state: the arrow points at 90 degrees once terms are accepted. Otherwise
            // it is INVISIBLE, which keeps its space.
            if (PPSharedPreference.getInstance().isShoutoutTermsAccepted()) {
                shoutoutHolder.arrowIcon.setVisibility(View.VISIBLE);
                shoutoutHolder.arrowIcon.setRotation(90);
            } else {
                shoutoutHolder.arrowIcon.setVisibility(View.INVISIBLE);
                shoutoutHolder.arrowIcon.setRotation(0);
            }
            if (details.photo != null && details.photo.xsmall != null && !details.photo.xsmall.isEmpty()) {
                shoutoutHolder.getGreetingIcon().setVisibility(View.VISIBLE);
                loadImage(shoutoutHolder.getGreetingIcon(), details.photo.xsmall);
            } else {
                shoutoutHolder.getGreetingIcon().setVisibility(View.GONE);
            }
            shoutoutHolder.container.setOnClickListener(view -> {
                handleShoutoutClick(shoutoutHolder, position, details);
            });
            // Request greeting reports code 0 and my greetings code 1, both with the bind-time
            // position.
            shoutoutHolder.requestGreeting.setOnClickListener(view -> {
                ((HomeScreen) context).onDrawerItemSelected(shoutoutHolder.requestGreeting.getId());
                clickListener.onItemClick2(0, position, details);
            });
            shoutoutHolder.myGreetings.setOnClickListener(view -> {
                ((HomeScreen) context).onDrawerItemSelected(shoutoutHolder.myGreetings.getId());
                clickListener.onItemClick2(1, position, details);
            });
            // The options open and HomeScreen is told request greeting is selected; clearing the
            // flag stops later rebinds from repeating this.
            if (animateShoutout) {
                showOptions(shoutoutHolder);
                ((HomeScreen) context).onDrawerItemSelected(shoutoutHolder.requestGreeting.getId());
                animateShoutout = false;
            }

            // The badge is hidden once the preference says it has been shown.
            if(PPSharedPreference.getInstance().isShoutoutNewFeature()) {
                shoutoutHolder.newFeature.setVisibility(View.GONE);
            } else {
                shoutoutHolder.newFeature.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With terms accepted, a tap toggles the options based on their current visibility. Otherwise
     * the tap goes to HomeScreen with the container id and to the listener with code 0. Either way
     * the badge is marked as shown and hidden.
     */
    public final void handleShoutoutClick(ShoutoutViewHolder shoutoutHolder, int position, BucketDetails details) {
        boolean isTermsAccepted = PPSharedPreference.getInstance().isShoutoutTermsAccepted();
        if (isTermsAccepted) {
            if (shoutoutHolder.optionsLayout.getVisibility() == View.VISIBLE) {
                hideOptions(shoutoutHolder);
            } else {
                showOptions(shoutoutHolder);
            }
        } else {
            ((HomeScreen) context).onDrawerItemSelected(shoutoutHolder.container.getId());
            clickListener.onItemClick2(0, position, details);
        }
        PPSharedPreference.getInstance().markShoutoutNewFeatureShown();
        shoutoutHolder.newFeature.setVisibility(View.GONE);
    }

    public final void showOptions(ShoutoutViewHolder shoutoutHolder) {
        setVisibilityAnimated(shoutoutHolder.optionsLayout, shoutoutHolder.greetingLayout, true);
        // 270 degrees marks the open state; hideOptions returns the arrow to the 90 degrees used
        // when collapsed.
        shoutoutHolder.arrowIcon.animate().rotation(270).start();
    }

    public final void hideOptions(ShoutoutViewHolder shoutoutHolder) {
        setVisibilityAnimated(shoutoutHolder.optionsLayout, shoutoutHolder.greetingLayout, false);
        shoutoutHolder.arrowIcon.animate().rotation(90).start();
    }

    public final void setVisibilityAnimated(View view, ViewGroup layout, boolean visible) {
        // A 600 ms ChangeBounds aimed only at the options view. beginDelayedTransition must run
        // before the visibility change so the transition records the starting layout.
        Transition transition = new ChangeBounds();
        transition.setDuration(600);
        transition.addTarget(view);
        TransitionManager.beginDelayedTransition(layout, transition);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void loadImage(ImageView imageView, String url) {
        // The application context ties the Glide request to the app's lifecycle rather than an
        // activity's.
        Glide.with(context.getApplicationContext()).load(url).into(imageView);
    }

    public List<BucketDetails> getItemList(){
        return items;
    }

    /**
     * Only the first matching row is rebound. If there is none, the flag simply stays set.
     */
    public void refreshShoutout(){
        animateShoutout = true;
        for(int i=0;i<items.size();++i){
            if(items.get(i).code.equalsIgnoreCase("shoutout")){
                notifyItemChanged(i);
                break;
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView newFeature;
        public ImageView icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_menu_name);
            newFeature = itemView.findViewById(R.id.tv_new_feature);
            icon = itemView.findViewById(R.id.ivMenu);
        }

        public TextView getName() {
            return name;
        }

        public ImageView getIcon() {
            return icon;
        }

        public TextView getNewFeature() {
            return newFeature;
        }
    }

    /**
     * Holds the collapsible greeting header, its two option labels and the badge; optionsLayout is
     * what show and hide toggle inside greetingLayout.
     */
    class ShoutoutViewHolder extends RecyclerView.ViewHolder {
        public ImageView arrowIcon, greetingIcon;
        public TextView label, requestGreeting, myGreetings;
        public View container, newFeature;
        public ViewGroup optionsLayout, greetingLayout;

        public ShoutoutViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.nav_ll_greeting);
            optionsLayout = itemView.findViewById(R.id.nav_ll_greeting_options);
            greetingLayout = itemView.findViewById(R.id.include_nav_greeting);
            arrowIcon = itemView.findViewById(R.id.nav_iv_greeting);
            greetingIcon = itemView.findViewById(R.id.nav_iv_greeting_icon);
            label = itemView.findViewById(R.id.nav_tv_label_greeting);
            requestGreeting = itemView.findViewById(R.id.menu_nav_tv_request_greeting);
            myGreetings = itemView.findViewById(R.id.menu_nav_tv_my_greetings);
            newFeature = itemView.findViewById(R.id.tv_new_feature);
        }

        public ImageView getGreetingIcon() {
            return greetingIcon;
        }
    }
}

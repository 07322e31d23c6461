/*
 * Lists search suggestions as plain text rows and reports a tapped suggestion to a Listener. The
 * strings are loaded once when the adapter is built, so later remote config changes appear only in
 * a new adapter.
 */
package com.jaltanex.celeb.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.activity.RazrActivity;

import org.jetbrains.annotations.NotNull;

public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.DefaultViewHolder> {

    public RazrActivity activity;
    public Listener listener;
    public String[] suggestions;

    public SuggestionsAdapter(RazrActivity activity, Listener listener) {
        this.activity = activity;
        this.suggestions = loadSuggestions(activity);
        this.listener = listener;
    }



    // Remote config supplies a "~"-separated list; the bundled array is the fallback.
    @NotNull
    public final String[] loadSuggestions(final RazrActivity activity) {
        // An absent config object, or a null or empty value, falls back to the bundled array. For
        // example, "news~music~tour" becomes three suggestions: "news", "music" and "tour". A
        // value with no "~" gives a single suggestion.
        return RazrApplication.remoteConfig != null && RazrApplication.remoteConfig.getString("array_suggestions") != null &&
                RazrApplication.remoteConfig.getString("array_suggestions").length() > 0 ? RazrApplication.remoteConfig.getString("array_suggestions").split("~"):activity.getResources().getStringArray(R.array.array_suggestions);

    }

    @Override
    public int getItemCount() {
        return this.suggestions.length;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder vh, int position) {
        vh.label.setText(suggestions[position]);
    }

    @Override
    public DefaultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated with the application context, not the parent's.
        View view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_suggestion, parent, false);
        return new DefaultViewHolder(view);
    }

    class DefaultViewHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            // The inflated row's root view must itself be a TextView; the cast depends on
            // item_suggestion's layout.
            this.label = (TextView) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so the suggestion matches the row's
                    // current place in the list.
                    listener.onSuggestionSelected(suggestions[getAdapterPosition()]);
                }
            });
        }

    }

    public interface Listener {

        void onSuggestionSelected(String suggestion);
    }

}

// Stand-in for ExoPlayer 2.9.6 TrackSelectionView: getDialog(Activity, CharSequence, DefaultTrackSelector, int); the stand-in has no tracks, so it offers "Auto" (and "None").
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class TrackSelectionView extends LinearLayout {
    private final CheckedTextView disableView;
    private final CheckedTextView defaultView;

    public TrackSelectionView(Context context) {
        this(context, null);
    }

    public TrackSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        disableView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, this, false);
        disableView.setText("None");
        disableView.setVisibility(GONE);
        defaultView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, this, false);
        defaultView.setText("Auto");
        defaultView.setChecked(true);
        disableView.setOnClickListener(v -> select(true));
        defaultView.setOnClickListener(v -> select(false));
        addView(disableView);
        addView(defaultView);
    }

    public static Pair<AlertDialog, TrackSelectionView> getDialog(Activity activity, CharSequence title,
            DefaultTrackSelector trackSelector, int rendererIndex) {
        TrackSelectionView view = new TrackSelectionView(activity);
        // OK has no listener, and trackSelector and rendererIndex go unused here, so a choice
        // never reaches the selector; ExoPlayer's dialog applies the choice on OK.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        return Pair.create(dialog, view);
    }

    public void setShowDisableOption(boolean showDisableOption) {
        disableView.setVisibility(showDisableOption ? VISIBLE : GONE);
    }

    /**
     * This is ignored here; ExoPlayer's view uses it to allow several tracks per group.
     */
    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
    }

    private void select(boolean disabled) {
        disableView.setChecked(disabled);
        defaultView.setChecked(!disabled);
    }
}

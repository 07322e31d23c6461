// Stand-in for ExoPlayer 2.9.6 PlayerView: a black surface; if the app has a layout exo_playback_control_view or exo_player_control_view it is shown over it as the controller (exo_play/exo_pause wired).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private final Player.EventListener stateListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateButtons();
        }
    };

    private Player player;
    private View controller;
    private boolean useController = true;
    private int resizeMode;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        // A controller appears here only if the app has a layout with one of these names;
        // ExoPlayer's view builds a PlayerControlView from its own library layout.
        for (String name : new String[] {"exo_playback_control_view", "exo_player_control_view"}) {
            int layoutId = getResources().getIdentifier(name, "layout", context.getPackageName());
            if (layoutId != 0) {
                controller = LayoutInflater.from(context).inflate(layoutId, this, false);
                addView(controller);
                wireButton("exo_play", true);
                wireButton("exo_pause", false);
                break;
            }
        }
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(stateListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(stateListener);
        }
        updateButtons();
    }

    public Player getPlayer() {
        return player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (controller != null) {
            controller.setVisibility(useController ? VISIBLE : GONE);
        }
    }

    /**
     * The mode is only stored and nothing reads it here, while ExoPlayer's view passes it to its
     * aspect-ratio frame.
     */
    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useController || controller == null || player == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Each tap just shows or hides the controller; ExoPlayer's view also hides it after a
            // timeout.
            controller.setVisibility(controller.getVisibility() == VISIBLE ? GONE : VISIBLE);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private View findControl(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 || controller == null ? null : controller.findViewById(id);
    }

    private void wireButton(String name, boolean play) {
        View button = findControl(name);
        if (button != null) {
            button.setOnClickListener(v -> {
                if (player != null) {
                    player.setPlayWhenReady(play);
                }
            });
        }
    }

    private void updateButtons() {
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED && player.getPlaybackState() != Player.STATE_IDLE;
        View play = findControl("exo_play");
        View pause = findControl("exo_pause");
        if (play != null) {
            play.setVisibility(playing ? GONE : VISIBLE);
        }
        if (pause != null) {
            pause.setVisibility(playing ? VISIBLE : GONE);
        }
    }
}

// Stand-in for ExoPlayer 2.9.6 MappingTrackSelector: getCurrentMappedTrackInfo() is null until the stand-in player is ready (it calls selectTracks()).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;

public abstract class MappingTrackSelector extends TrackSelector {
    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        private final int[] rendererTypes;

        MappedTrackInfo(int[] rendererTypes) {
            this.rendererTypes = rendererTypes;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTypes[rendererIndex];
        }

        /**
         * Any renderer of that type counts as playable here, whatever the media holds; ExoPlayer
         * checks the mapped tracks.
         */
        public int getTypeSupport(int trackType) {
            for (int type : rendererTypes) {
                if (type == trackType) {
                    return RENDERER_SUPPORT_PLAYABLE_TRACKS;
                }
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }

    private MappedTrackInfo currentMappedTrackInfo;

    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public final void selectTracks() {
        currentMappedTrackInfo = new MappedTrackInfo(new int[] {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO});
    }
}

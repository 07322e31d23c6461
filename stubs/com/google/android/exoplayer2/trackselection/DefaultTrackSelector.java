// Stand-in for ExoPlayer 2.9.6 DefaultTrackSelector: setParameters and ParametersBuilder.build().
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {
    public static final class Parameters {
        Parameters() {
        }
    }

    public static final class ParametersBuilder {
        public ParametersBuilder() {
        }

        public Parameters build() {
            return new Parameters();
        }
    }

    private Parameters parameters = new Parameters();

    public DefaultTrackSelector() {
    }

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    /**
     * The parameters are only stored here; ExoPlayer's selector also makes the player select
     * tracks again.
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }
}

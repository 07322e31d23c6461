// Stand-in for ExoPlayer 2.9.6 DefaultTrackSelector: a(Parameters) = setParameters, ParametersBuilder.a() = build().
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {
    public static final class Parameters {
        Parameters() {
        }
    }

    public static final class ParametersBuilder {
        public ParametersBuilder() {
        }

        public Parameters a() {
            return new Parameters();
        }
    }

    private Parameters parameters = new Parameters();

    public DefaultTrackSelector() {
    }

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public void a(Parameters parameters) {
        this.parameters = parameters;
    }
}

/*
 * Holds the fixed list of encoder sizes; a screen picks one by index and passes it to
 * WorkerThread.configEngine.
 */
package com.jaltanex.celeb.livestreaming.model;

import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Video profiles a live screen can pick by index.
 */
public class ConstantApp {

    /**
     * Sorted small to large, so index 0 is 160x120 and index 5 is 1280x720; any index outside 0 to
     * 5 throws ArrayIndexOutOfBoundsException.
     */
    public static final VideoEncoderConfiguration.VideoDimensions[] VIDEO_DIMENSIONS = {
            VideoEncoderConfiguration.VD_160x120,
            VideoEncoderConfiguration.VD_320x180,
            VideoEncoderConfiguration.VD_320x240,
            VideoEncoderConfiguration.VD_640x360,
            VideoEncoderConfiguration.VD_640x480,
            VideoEncoderConfiguration.VD_1280x720
    };
}

/*
 * Loads images into views with Picasso, or with Glide in one method, and runs two small scale
 * animations. Six of the Picasso loaders first try only the local cache (NetworkPolicy.OFFLINE);
 * on failure they retry the same URL from the network, skipping both caches and keeping the same
 * 1280×960 scale-down-only bounds. Methods named WithProgress hide a ProgressBar as soon as the
 * first attempt ends. The two WithCallback methods call a Utils.Callback on success and on failure
 * alike. The three YouTube thumbnail loaders share one rule for choosing between the given URL and
 * one built from youtubeThumbnailHost and the video ID.
 */
package com.jaltanex.celeb.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.jaltanex.celeb.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * This class provides methods to load/display images from specified source
 */
public class ImageUtils {

    /**
     * Where YouTube thumbnails are fetched from; a run points it at its own host.
     */
    public static String youtubeThumbnailHost = "https://i.ytimg.com";


    /**
     * ZOOM_IN_VALUE and DURATION_VALUE drive pulseView; bounceView uses the same scale with its
     * own duration and repeat count. The blur radius and sampling go to BlurTransformation, and
     * the pixel bounds cap the decoded size in the bounded loaders.
     */
    private static final float ZOOM_IN_VALUE = 1.2f;//zoom in
    private static final int DURATION_VALUE = 310;//duration
    private static final int BLUR_RADIUS = 25;
    private static final int BLUR_SAMPLING = 2;
    private static final int PIXEL_WIDTH = 1280;
    private static final int PIXEL_HEIGHT = 960;

    /**
     * This method makes the image view pulsing
     *
     * @param imageView Image view to pulsing
     */
    public static void pulseView(ImageView imageView) {
        // Scales the view to 1.2× over 310 ms, and the single REVERSE repeat brings it back to its
        // starting scale, for 620 ms in all.
        ObjectAnimator zoomOutAnimator = ObjectAnimator.ofPropertyValuesHolder(imageView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, ZOOM_IN_VALUE),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, ZOOM_IN_VALUE));
        zoomOutAnimator.setDuration(DURATION_VALUE);
        zoomOutAnimator.setRepeatCount(1);
        zoomOutAnimator.setRepeatMode(ValueAnimator.REVERSE);
        zoomOutAnimator.start();
    }

    /**
     * This method loads image from URL using Picasso library
     *
     * @param imageView Image view which displays image
     * @param url       Image URL
     */
    public static void loadImage(ImageView imageView, String url) {
        // An empty or whitespace-only URL skips loading and leaves the view as it is. url itself
        // must be non-null, because it is trimmed before the check.
        if (imageView != null && !TextUtils.isEmpty(url.trim())) {
            // Bounds example: with onlyScaleDown and centerInside, a 2560×1920 source is decoded
            // at 1280×960 keeping its ratio, while an 800×600 source stays at 800×600.
            Picasso.get().load(url).placeholder(android.R.color.transparent).resize(PIXEL_WIDTH, PIXEL_HEIGHT).networkPolicy(NetworkPolicy.OFFLINE).onlyScaleDown().centerInside().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    // The fallback fetches from the network with NetworkPolicy.NO_CACHE and
                    // neither reads nor writes the memory cache, so a stale or broken cached copy
                    // is not shown again. A failure at this step is ignored.
                    Picasso.get().load(url).placeholder(android.R.color.transparent).resize(PIXEL_WIDTH, PIXEL_HEIGHT).onlyScaleDown().centerInside().networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            });
        }
    }

    /**
     * This method displays blurred version of given image
     *
     * @param imageView   Image view which displays image
     * @param url         Image URL
     * @param progressBar Progress bar
     */
    public static void loadBlurredImageWithProgress(ImageView imageView, String url, ProgressBar progressBar) {
        if (imageView != null && !TextUtils.isEmpty(url.trim())) {
            // Sampling 2 halves the width and height before blurring, so a 1280×960 image is
            // blurred at 640×480 and then scaled by the view; radius 25 sets the blur strength.
            Picasso.get().load(url).placeholder(android.R.color.transparent).
                    transform(new BlurTransformation(imageView.getContext(), BLUR_RADIUS, BLUR_SAMPLING)).resize(PIXEL_WIDTH, PIXEL_HEIGHT).networkPolicy(NetworkPolicy.OFFLINE).onlyScaleDown().centerInside().
                    into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The bar goes away when the cache attempt ends either way, so it is
                            // already hidden while the network retry runs.
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // The retry applies the same blur, so an image loaded from the network
                            // looks the same as a cached one.
                            Picasso.get().load(url).placeholder(android.R.color.transparent).resize(PIXEL_WIDTH, PIXEL_HEIGHT).onlyScaleDown().centerInside().networkPolicy(NetworkPolicy.NO_CACHE).
                                    transform(new BlurTransformation(imageView.getContext(), BLUR_RADIUS, BLUR_SAMPLING)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });


                        }
                    });
        }
    }

    /**
     * This method displays user profile image
     *
     * @param uImage Image view which displays the user image
     * @param url    Image URL
     */
    public static void loadUserImage(ImageView uImage, String url) {
        if (uImage != null && !TextUtils.isEmpty(url.trim())) {
            // No resize or cache policy is set here, so Picasso's normal cache-then-network lookup
            // applies, and the default user icon shows until the image arrives.
            Picasso.get().load(url).placeholder(R.drawable.ic_default_user).into(uImage);
        }
    }

    /**
     * This method loads image from local
     *
     * @param imageView   Image view which displays image
     * @param drawableRes Drawable resource ID
     */
    public static void loadImageResource(ImageView imageView, int drawableRes) {
        // Resource images get the same bounds as URL images. No null check is made, so imageView
        // must be non-null for the into call.
        Picasso.get().load(drawableRes).placeholder(android.R.color.transparent).resize(PIXEL_WIDTH, PIXEL_HEIGHT).onlyScaleDown().centerInside().into(imageView);
    }

    /**
     * This method displays album art image
     *
     * @param albumArt Image view which displays album art image
     * @param url      Image URL
     */
    public static void loadAlbumArt(ImageView albumArt, String url) {
        // Album art is decoded at full size with the default album background as placeholder, and
        // both callbacks are empty.
        if (albumArt != null && !TextUtils.isEmpty(url.trim()))
            Picasso.get().load(url).placeholder(R.drawable.bg_default_album_art).into(albumArt, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
    }

    /**
     * This method loads image from URL by given params using Picasso library and displays progress bar meantime
     *
     * @param imageView   Image view which displays image
     * @param url         Image URL
     * @param progressBar Progress bar
     */
    public static void loadImageWithProgress(ImageView imageView, String url, ProgressBar progressBar) {
        if (imageView != null && !TextUtils.isEmpty(url.trim())) {
            // Uses the same cache-first-then-network sequence as loadImage, adding only the
            // progress bar handling.
            Picasso.get().load(url).placeholder(android.R.color.transparent).resize(PIXEL_WIDTH, PIXEL_HEIGHT).onlyScaleDown().networkPolicy(NetworkPolicy.OFFLINE).
                    centerInside().
                    into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // The network retry has no effect on the bar, which the failed cache
                            // attempt has already hidden.
                            Picasso.get().load(url).placeholder(android.R.color.transparent).resize(PIXEL_WIDTH, PIXEL_HEIGHT).onlyScaleDown().centerInside().networkPolicy(NetworkPolicy.NO_CACHE).
                                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });


                        }
                    });
        }
    }

    /**
     * This method loads user profile image
     *
     * @param imageView   Image view which displays the given user image
     * @param imageUrl    User image URL
     * @param progressBar Progress bar
     */
    public static void loadUserImageWithProgress(final ImageView imageView, String imageUrl, final ProgressBar progressBar) {
        // Unlike most URL loaders here, a null URL is checked and skips loading. The 100×100 bound
        // with onlyScaleDown turns a 400×300 avatar into 100×75 and leaves an 80×80 one as it is.
        if (imageView != null && imageUrl != null && imageUrl.trim().length() > 0) {
            Picasso.get().load(imageUrl).placeholder(R.drawable.ic_default_user).resize(100, 100).onlyScaleDown()
                    .centerInside().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // This is a single attempt with default caching, and the bar is hidden on
                    // success and on failure alike.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onError(Exception e) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    /**
     * This method loads a YouTube thumbnail and hides the progress bar when done
     *
     * @param imageView   Image view which displays the thumbnail
     * @param type        Resource type
     * @param url         Thumbnail URL
     * @param videoId     YouTube video ID
     * @param progressBar Progress bar
     */
    public static void loadYoutubeThumbnailWithProgress(final ImageView imageView, String type, final String url,
                                                        final String videoId, final ProgressBar progressBar) {
        if (imageView != null) {

            final String imageUrl;
            // A type containing "internal", or any non-blank url, means url is used as given;
            // otherwise the URL is built from the host, so videoId "abc123" gives
            // youtubeThumbnailHost + "/vi/abc123/hqdefault.jpg". With "internal" and a blank url,
            // the blank url is still used. type and url must be non-null, since both are
            // dereferenced here.
            if (type.contains("internal") || !TextUtils.isEmpty(url.trim())) {
                imageUrl = url;
            } else {
                imageUrl = youtubeThumbnailHost + "/vi/" + videoId + "/hqdefault.jpg";
            }
            // Exceptions thrown while the request is built or started land in the catch, which
            // hides the bar. A failure of the load itself arrives in onError instead.
            try {
                Picasso.get().load(imageUrl).placeholder(android.R.color.transparent).resize(PIXEL_WIDTH, PIXEL_HEIGHT).onlyScaleDown().networkPolicy(NetworkPolicy.OFFLINE).
                        centerInside().
                        into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                // The network fallback here matches loadImageWithProgress; its
                                // outcome does not touch the bar.
                                Picasso.get().load(imageUrl).placeholder(android.R.color.transparent).resize(PIXEL_WIDTH, PIXEL_HEIGHT).onlyScaleDown().centerInside().networkPolicy(NetworkPolicy.NO_CACHE).
                                        memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });


                            }
                        });
            } catch (Exception ex) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                ex.printStackTrace();
            }
        }
    }

    /**
     * This method loads blurred YouTube thumbnail
     *
     * @param imageView Image view which displays the thumbnail
     * @param type      Resource type
     * @param url       Thumbnail URL
     * @param videoId   YouTube video ID
     */
    public static void loadBlurredYoutubeThumbnail(final ImageView imageView, String type, final String url,
                                                   final String videoId) {
        if (imageView != null) {

            final String imageUrl;
            // Applies the same URL rule as loadYoutubeThumbnailWithProgress.
            if (type.contains("internal") || !TextUtils.isEmpty(url.trim())) {
                imageUrl = url;
            } else {
                imageUrl = youtubeThumbnailHost + "/vi/" + videoId + "/hqdefault.jpg";
            }
            try {
                // Both attempts blur with the same radius and sampling. There is no progress bar,
                // and an exception during setup is only printed.
                Picasso.get().load(imageUrl).placeholder(android.R.color.transparent).resize(PIXEL_WIDTH, PIXEL_HEIGHT).networkPolicy(NetworkPolicy.OFFLINE).onlyScaleDown().centerInside().transform(new BlurTransformation(imageView.getContext(), BLUR_RADIUS, BLUR_SAMPLING))
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(Exception e) {
                                // This retry skips both caches, and any failure at this step is
                                // ignored.
                                Picasso.get().load(imageUrl).placeholder(android.R.color.transparent).resize(PIXEL_WIDTH, PIXEL_HEIGHT).onlyScaleDown().centerInside().networkPolicy(NetworkPolicy.NO_CACHE).
                                        transform(new BlurTransformation(imageView.getContext(), BLUR_RADIUS, BLUR_SAMPLING)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * This method loads a YouTube thumbnail
     *
     * @param imageView Image view which displays the thumbnail
     * @param type      Resource type
     * @param url       Thumbnail URL
     * @param videoId   YouTube video ID
     */
    public static void loadYoutubeThumbnail(final ImageView imageView, String type, final String url,
                                            final String videoId) {
        if (imageView != null) {

            final String imageUrl;
            // Applies the same URL rule, here without blur and without a progress bar.
            if (type.contains("internal") || !TextUtils.isEmpty(url.trim())) {
                imageUrl = url;
            } else {
                imageUrl = youtubeThumbnailHost + "/vi/" + videoId + "/hqdefault.jpg";
            }
            try {
                Picasso.get().load(imageUrl).placeholder(android.R.color.transparent).resize(PIXEL_WIDTH, PIXEL_HEIGHT).networkPolicy(NetworkPolicy.OFFLINE).onlyScaleDown().centerInside().into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        // The network fallback mirrors loadImage; a failure at this step leaves
                        // the view untouched by this method.
                        Picasso.get().load(imageUrl).placeholder(android.R.color.transparent).resize(PIXEL_WIDTH, PIXEL_HEIGHT).onlyScaleDown().centerInside().networkPolicy(NetworkPolicy.NO_CACHE).
                                memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * This method loads image using Picasso library
     *
     * @param imageView     Image view which displays given image
     * @param url           Image URL
     * @param placeholder   Placeholder resource
     * @param callback      Callback method
     */
    public static void loadImageWithCallback(final ImageView imageView, String url, int placeholder, final Utils.Callback callback) {
        // Only a non-blank URL with a non-null view starts a load, so for any other input the
        // callback never runs.
        if (imageView != null && !TextUtils.isEmpty(url.trim())) {
            Picasso.get().load(url).placeholder(placeholder).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        // The callback fires on success and on error alike, so it signals only
                        // that the load is over, not whether it worked.
                        callback.onComplete();
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
        }
    }

    /**
     * This method loads profile image from given URL
     *
     * @param uImage      Image view which displays the profile image
     * @param url         Image URL
     * @param progressBar Progress bar
     * @param callback    Callback method
     */
    public static void loadProfileImageWithCallback(final ImageView uImage, String url, final ProgressBar progressBar, final Utils.Callback callback) {
        // The bar is shown before the checks, so with a null view or blank URL it stays visible
        // and the callback is never called.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (uImage != null && !TextUtils.isEmpty(url.trim())) {
            // Default Picasso caching applies, with no resize, and the profile placeholder shows
            // until the image arrives.
            Picasso.get().load(url).placeholder(R.drawable.user_profile).into(uImage, new Callback() {
                @Override
                public void onSuccess() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });

        }
    }

    /**
     * This method loads image from given URL using Glide library
     *
     * @param context     Context
     * @param url         Image URL
     * @param placeHolder Image view which displays the image
     * @param progressBar Progress bar
     */
    public static void loadGlideImage(final Context context, String url, final ImageView placeHolder, final ProgressBar progressBar) {
        // The bar is shown before the checks here too. Unlike the Picasso loaders, a null URL is
        // checked and skips loading, but the bar then stays visible.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (placeHolder != null && url != null && !TextUtils.isEmpty(url.trim())) {
            // DiskCacheStrategy.ALL keeps both the fetched data and the decoded, center-cropped
            // result on disk, so later loads of the same URL can skip the network.
            Glide.with(context)
                    .load(url)
                    .placeholder(R.color.white)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // Returning false lets Glide continue its normal handling, so the
                            // target still receives the result or failure state after the bar is
                            // hidden.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .centerCrop()

                    .into(new DrawableImageViewTarget(placeHolder));
        }
    }


    /**
     * This method animates the given view
     *
     * @param view View object for animation
     */
    public static void bounceView(View view) {
        // Uses the same 1.2× scale with 610 ms passes and 10 REVERSE repeats, which makes 11
        // passes, about 6.7 s in all.
        ObjectAnimator zoomOutAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, ZOOM_IN_VALUE),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, ZOOM_IN_VALUE));
        zoomOutAnimator.setDuration(610);
        zoomOutAnimator.setRepeatCount(10);
        zoomOutAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // reverse() runs the animation backwards from its end value, so the first pass goes from
        // 1.2× toward the start scale, and the REVERSE repeats then alternate direction.
        zoomOutAnimator.reverse();
    }
}

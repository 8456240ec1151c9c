/*
 * Static helpers that load cover images into an ImageView through a caller-supplied Glide
 * RequestManager. Most overloads build a RequestOptions with optional rounded corners and a size
 * override, then run load, apply and into in one chain. The full string setCover sends URLs ending
 * in .webp straight down a WebP-aware path. It retries any other URL once through that same path
 * when the first load fails. A shared static option set supplies the loading placeholder, the
 * default error cover and a 200 by 200 size for the simpler overloads.
 */
package com.dalrivio.publik.utils.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalrivio.publik.R;

public class GlideUtils {

    /**
     * Edge length in pixels used as the default override, giving 200 by 200 unless a caller passes
     * its own width and height.
     */
    private static final int SIZE = 200;

    /**
     * Shared by the Uri, setGlideCover and plain GIF overloads: no rounding, fixed size, loading
     * placeholder, and the default cover on error. The full setCover builds its own local options
     * and does not read this field.
     */
    private static final RequestOptions options = new RequestOptions()
            .error(R.drawable.vepub_default_cover)
            .override(SIZE, SIZE)
            .placeholder(R.drawable.vepub_loading);

    public static void setCover(RequestManager manager, ImageView view, String url) {
        // Defaults: placeholder and error drawables on, 200 by 200, corner radius 1.
        setCover(manager, view, url, true, SIZE, SIZE, 1);
    }

    public static void setCover(RequestManager manager, final ImageView imageView, final String url,
                                boolean error, final int width, final int height, int round) {
        // A loadHolder of 0 selects the app's default loading and error drawables.
        setCover(manager, imageView, url, error, width, height, round, 0);
    }

    public static void setCover(RequestManager manager, final ImageView imageView, final String url,
                                boolean error, final int width, final int height, int round,
                                int loadHolder) {
        // The corner radius is clamped to at least 1, so round 0 or -5 both give
        // RoundedCorners(1). CenterCrop runs first, so the corners are rounded on the already
        // cropped bitmap.
        RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(
                new CenterCrop(), new RoundedCorners(Math.max(1, round))))
                .override(width, height);
        // With error false the request carries no placeholder or error drawable at all.
        if (error) {
            // A custom loadHolder serves as both the placeholder and the error image.
            if (loadHolder != 0) {
                options.placeholder(loadHolder);
                options.error(loadHolder);
            } else {
                options.placeholder(R.drawable.vepub_loading);
                options.error(R.drawable.vepub_default_cover);
            }
        }
        // url must be non-null. The match ignores case, so "cover.WEBP" also takes this branch.
        if (url.toLowerCase().endsWith(".webp")) {
            CenterInside centerCrop = new CenterInside();
            RequestBuilder<Drawable> builder = manager.load(url).apply(options);
            // optionalTransform applies CenterInside only when the result decodes to a
            // WebpDrawable. Bitmap results still get the crop and rounding from options.
            builder.optionalTransform(WebpDrawable.class,
                    new WebpDrawableTransformation(centerCrop)).into(imageView);
        } else
            manager.load(url)
                    .listener(new RequestListener<Drawable>() {
                        // Runs when the first load fails. It schedules one retry of the same URL
                        // and options with the WebP transform added. The retry has no listener, so
                        // a second failure ends with the error drawable instead of looping.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Retry on the UI thread with WebP decoding support
                            android.support.tool.Thread.runUI(imageView.getContext(), new Runnable() {
                                @Override
                                public void run() {
                                    CenterInside centerCrop = new CenterInside();
                                    RequestBuilder builder = manager.load(url).apply(options)
                                            .optionalTransform(WebpDrawable.class,
                                                    new WebpDrawableTransformation
                                                            (centerCrop));

                                    builder.into(imageView);

                                }
                            });
                            // Returning false lets Glide still pass the failure to the target, so
                            // the error drawable is shown first. The retry's into call then takes
                            // over the same ImageView.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // False lets Glide set the loaded drawable on the view as usual.
                            return false;
                        }
                    }).apply(options).into(imageView);
    }

    public static void setCover(RequestManager manager, ImageView view, int res) {
        // Default corner radius of 1 for resource images.
        setCover(manager, view, res, 1);
    }

    public static void setCover(RequestManager manager, ImageView view, int res, int round) {
        RequestOptions requestOptions;
        // A radius of 0 or below skips the transform. These resource and URL variants set no size
        // override, placeholder or error drawable.
        if (round > 0) {
            requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(round));
        } else {
            requestOptions = new RequestOptions();
        }
        manager.load(res).apply(requestOptions).into(view);
    }

    public static void setCover(RequestManager manager, ImageView view, String url, int round) {
        RequestOptions requestOptions;
        // Same rounding rule as the resource variant: round of 0 or below loads the image
        // untransformed.
        if (round > 0) {
            requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(round));
        } else {
            requestOptions = new RequestOptions();
        }
        manager.load(url).apply(requestOptions).into(view);
    }

    public static void setCover(RequestManager manager, ImageView view, Uri url) {
        // Uses the shared options: fixed size and default drawables, with no rounding.
        manager.load(url).apply(options).into(view);
    }

    public static void setGlideCover(RequestManager manager, ImageView view, String url) {
        // Same as the Uri variant but for a URL string; unlike setCover it has no WebP retry.
        manager.load(url).apply(options).into(view);
    }

    public static void setCoverGif(RequestManager manager, ImageView view, String url) {
        // asGif makes Glide decode the source only as an animated GIF, so a non-GIF source fails
        // and shows the default error cover.
        manager.asGif().load(url).apply(options).into(view);
    }

    public static void setCoverGif(RequestManager manager, ImageView view, String url, int round) {
        RequestOptions requestOptions;
        // A round of 0 or below means no rounding. Both branches keep the 200 by 200 override but,
        // unlike the shared options, set no placeholder or error drawable.
        if (round > 0) {
            requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(round)).override(SIZE, SIZE);
        } else {
            requestOptions = new RequestOptions().override(SIZE, SIZE);
        }
        manager.asGif().load(url).apply(requestOptions).into(view);
    }

    public static void setCoverGif(RequestManager manager, ImageView view, int res, int round) {
        RequestOptions requestOptions;
        // Same option rules as the URL GIF variant, loading from a resource id instead.
        if (round > 0) {
            requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(round)).override(SIZE, SIZE);
        } else {
            requestOptions = new RequestOptions().override(SIZE, SIZE);
        }
        manager.asGif().load(res).apply(requestOptions).into(view);
    }
}

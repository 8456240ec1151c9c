/*
 * Loads images into an ImageView through a caller-supplied Glide RequestManager. Each method
 * builds RequestOptions for target size, cropping, corner rounding and placeholder or error
 * drawables, then runs load, apply and into. The short setCover overloads fill in defaults and
 * delegate to the eight-argument form. So a plain setCover(manager, view, uri) becomes center crop
 * plus 1-radius rounded corners at 200 by 200, with the loading drawable as both placeholder and
 * error. OPTIONS is one static preset shared by the Uri loader, setGlideCover and setIcon, while
 * the other methods build fresh options on each call.
 */
package com.pelvovik.utils.glide;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.pelvovik.R;

public class GlideUtils {

    public static final int ICO_WIDTH  =200;
    public static final int ICO_HEIGHT  =200;
    /**
     * Shared preset: a fixed 200 by 200 decode size with the loading drawable shown while loading
     * and on failure, and no crop or rounding.
     */
    private final static RequestOptions OPTIONS = new RequestOptions()
            .override(ICO_WIDTH, ICO_HEIGHT)
            .error(R.drawable.vecamera_loading)
            .placeholder(R.drawable.vecamera_loading);

    public static void setCover(RequestManager imgGlide, ImageView img, String uri) {
        setCover(imgGlide,img,uri,true,ICO_WIDTH,ICO_HEIGHT,1);
    }

    public static void setCover(RequestManager imgGlide, ImageView img, String uri,boolean isCache,int width,int height,int radius) {
        setCover(imgGlide,img,uri,isCache, width,  height,  radius,R.drawable.vecamera_loading);
    }
    public static void setCover(RequestManager imgGlide, ImageView img, String uri,int width,int height) {
        // Width and height come from the caller, but the radius is fixed at 2 and the placeholders
        // stay on.
        setCover(imgGlide,img,uri,true, width,  height,  2);
    }

    public static void setCover(RequestManager imgGlide, ImageView img, String uri,boolean isCache,int width,int height,int radius,int loadId) {
        // Glide applies the transformations in the order given, so the bitmap is first cropped to
        // fill the target and the corners are then rounded on the cropped result.
        RequestOptions options = new RequestOptions().transform(new CenterCrop(),new RoundedCorners(radius)).override(width,height);
        // With isCache false no placeholder or error drawable is set, so the view keeps whatever
        // it showed until the load finishes and gets nothing on failure.
        if(isCache){
            // A loadId of 0 falls back to the loading drawable. The seven-argument overload passes
            // that same drawable, so a different image appears only when a caller supplies another
            // id.
            if(loadId!=0){
                options.placeholder(loadId);
                options.error(loadId);
            }else {
                options.placeholder(R.drawable.vecamera_loading);
                options.error(R.drawable.vecamera_loading);
            }
        }
        imgGlide.load(uri).apply(options).into(img);



    }

    public static void setCover(RequestManager imgGlide, ImageView img, int resource) {
        setCover(imgGlide,img,resource,1);
    }

    public static void setCover(RequestManager imgGlide, ImageView img, int resource,int radius) {
        // A radius above 0 rounds the corners without cropping, and 0 or less skips rounding; both
        // branches decode at 200 by 200.
        RequestOptions options = radius>0? RequestOptions.bitmapTransform(new RoundedCorners(radius))
                .override(ICO_WIDTH, ICO_HEIGHT):new RequestOptions().override(ICO_WIDTH, ICO_HEIGHT);
        options.error(R.drawable.vecamera_loading) ;
        options.placeholder(R.drawable.vecamera_loading);
        imgGlide.load(resource).apply(options).into(img);
    }


    public static void setCover(RequestManager imgGlide, ImageView img, String uri,int radius) {
        // Unlike the int overload, the branch for radius 0 or less sets no override, so Glide
        // sizes the image from the target view instead of 200 by 200.
        RequestOptions options = radius>0? RequestOptions.bitmapTransform(new RoundedCorners(radius))
        .override(ICO_WIDTH, ICO_HEIGHT):new RequestOptions();
        options.error(R.drawable.vecamera_loading) ;
        options.placeholder(R.drawable.vecamera_loading);
        imgGlide.load(uri).apply(options).into(img);
    }

    public static void setCoverCenterCrop(RequestManager imgGlide, ImageView img, String uri,int radius) {
        // A radius above 0 center-crops then rounds, while a radius of 0 or less applies neither
        // transform and no size override.
        RequestOptions options = radius>0? new RequestOptions().transform(new CenterCrop(),new RoundedCorners(radius))
                .override(ICO_WIDTH, ICO_HEIGHT):new RequestOptions();
        options.error(R.drawable.vecamera_loading) ;
        options.placeholder(R.drawable.vecamera_loading);
        imgGlide.load(uri).apply(options).into(img);
    }

    /**
     * 加载gif图片用
     */
    public static void setCoverGif(RequestManager imgGlide, ImageView img, String uri,int radius) {
        RequestOptions options = radius>0? RequestOptions.bitmapTransform(new RoundedCorners(radius))
                .override(ICO_WIDTH, ICO_HEIGHT):new RequestOptions().override(ICO_WIDTH, ICO_HEIGHT);
        options.error(R.drawable.vecamera_loading) ;
        options.placeholder(R.drawable.vecamera_loading);
        // asGif requests a GIF drawable so the image animates; setCoverGif2 builds the same
        // options and request.
        imgGlide.asGif().load(uri).apply(options).into(img);
    }
    /**
     * 加载gif图片
     */
    public static void setCoverGif2(RequestManager imgGlide, ImageView img, String uri,int radius) {
        RequestOptions options = radius>0? RequestOptions.bitmapTransform(new RoundedCorners(radius))
                .override(ICO_WIDTH, ICO_HEIGHT):new RequestOptions().override(ICO_WIDTH, ICO_HEIGHT);
        options.error(R.drawable.vecamera_loading) ;
        options.placeholder(R.drawable.vecamera_loading);
        imgGlide.asGif().load(uri).apply(options).into(img);
    }
    /**
     * 加载webp
     */
    public static void setCoverWebp(RequestManager imgGlide, ImageView img, String uri) {
        // One CenterInside instance serves both the static bitmap path and, wrapped in
        // WebpDrawableTransformation, animated WebP drawables. optionalTransform skips resource
        // types with no matching transformation instead of failing the load.
        CenterInside centerInside = new CenterInside();
        imgGlide
                .load(uri)
                .optionalTransform(centerInside)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                .into(img);
    }
    /**
     * 加载gif图片用
     */
    public static void setCoverGif(RequestManager imgGlide, ImageView img, int resource,int radius) {
        RequestOptions options = radius>0? RequestOptions.bitmapTransform(new RoundedCorners(radius))
                .override(ICO_WIDTH, ICO_HEIGHT):new RequestOptions().override(ICO_WIDTH, ICO_HEIGHT);
        // This overload sets no placeholder or error drawable, unlike the String version.
        imgGlide.asGif().load(resource).apply(options).into(img);
    }


    public static void setCover(RequestManager imgGlide, ImageView img, Uri uri) {
        imgGlide.load(uri)
                .apply(OPTIONS)
                .into(img);
    }

    public static void setGlideCover(RequestManager imgGlide, ImageView img, String  uri) {
        imgGlide.load(uri)
                .apply(OPTIONS)
                .into(img);
    }

    public static void setGlideCover(RequestManager imgGlide, ImageView img, int res) {
        imgGlide.load(res)
                .apply(OPTIONS)
                .into(img);
    }


    public static void setIcon(RequestManager imgGlide,ImageView img,String uri,String date) {
        // ObjectKey(date) is mixed into the cache key, so the same uri with a new date string is
        // fetched again, while an unchanged date reuses the cached image.
        imgGlide.load(uri).apply(OPTIONS)
                .signature(new ObjectKey(date))
                .into(img);
    }
}

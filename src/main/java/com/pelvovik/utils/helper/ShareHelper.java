/*
 * Binds the activity's share buttons to send the file at mPath either to a specific app, by
 * package and component name, or through the system share sheet via Share2. Each platform button
 * checks that its package is installed, resolves the path to an absolute file, derives a wildcard
 * content type from the MIME type and starts the share. A missing app shows a toast naming the
 * platform, and any exception shows a share-failed toast. init must be called with the path before
 * a button is tapped, because the click handlers read mPath only when clicked.
 */
package com.pelvovik.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.UriUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.share.FileUtil;
import com.zenrolin.jianying.share.Share2;

import java.io.File;

public class ShareHelper {

    private static final String TAG = "ShareHelper";
    /**
     * Null until init. A later init replaces the path for every button, since nothing captures it
     * earlier.
     */
    private String mPath;
    private Context mContext;

    public ShareHelper(Activity activity) {
        this.mContext = activity;
        View container = activity.findViewById(R.id.shareDy);
        container.setOnClickListener(view -> {
            share2Platform(mPath, "com.ss.android.ugc.aweme",
                    "com.ss.android.ugc.aweme.share.SystemShareActivity",R.string.vemultitrack_share_dy_title);
        });
        container = activity.findViewById(R.id.shareQQ);
        container.setOnClickListener(view -> {
            share2Platform(mPath, "com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity",R.string.vemultitrack_share_qq);
        });
        container = activity.findViewById(R.id.shareWecaht);
        container.setOnClickListener(view -> {
            share2Platform(mPath, "com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI",R.string.vemultitrack_share_wechat);
        });
        container = activity.findViewById(R.id.shareks);
        container.setOnClickListener(view -> {
            share2Platform(mPath, "com.smile.gifmaker",
                    "com.yxcorp.gifshow.activity.UriRouterActivity",R.string.vemultitrack_share_ks);
        });
        container = activity.findViewById(R.id.shareOther);
        container.setOnClickListener(view -> {
            // The generic button goes straight to the system share, with no install check.
            share2Sys(this.mPath);
        });
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            // Only the absence of the package, signalled by NameNotFoundException, yields false;
            // other exceptions are not caught here.
            packageManager.getPackageInfo(packageName, 256);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }

    public void init(String path) {
        this.mPath = path;
    }

    private void share2Sys(String path) {
        try {
            String absolutePath = UriUtils.getAbsolutePath(mContext, path);
            String shareType = getShareType(absolutePath);
            Share2.Builder builder = new Share2.Builder(mContext)
                    .setContentType(shareType)
                    .setShareFileUri(FileUtil.getFileUri(mContext, shareType, new File(absolutePath)))
                    .setTitle(mContext.getString(R.string.vemultitrack_share_video_title))
                    ;
            builder.build().shareBySystem();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.autoToastNormal(mContext, R.string.vemultitrack_share_failed);
        }
    }

    private String getShareType(String path){
        String mimeType = FileUtils.getMimeType(path);
        if(mimeType.startsWith("video")){
            return "video/*";
        }

        if(mimeType.startsWith("image")){
            return "image/*";
        }

        if(mimeType.startsWith("audio")){
            return "audio/*";
        }

        return "*/*";
    }

    /**
     * platformNameRes is used only to name the platform in the not-installed toast.
     */
    private void share2Platform(String path, String packageName, String componentName, int platformNameRes) {
        try {
            if (isAppInstalled(mContext, packageName)) {
                String absolutePath = UriUtils.getAbsolutePath(mContext, path);
                String shareType = getShareType(absolutePath);
                // Same build as share2Sys except for setShareToComponent, which targets the given
                // app's activity instead of letting the user choose.
                Share2.Builder builder = new Share2.Builder(mContext)
                        .setContentType(shareType)
                        .setShareFileUri(FileUtil.getFileUri(mContext, shareType, new File(absolutePath)))
                        .setShareToComponent(packageName, componentName)
                        .setTitle(mContext.getString(R.string.vemultitrack_share_video_title))
                        ;
                builder.build().shareBySystem();
            } else {
                // Formats the not-installed message with the platform's display name from
                // platformNameRes.
                Utils.autoToastNormal(
                        mContext,
                        mContext.getString(
                                R.string.vemultitrack_share_plat_not_found, mContext.getString(platformNameRes)));
            }
        } catch (Exception e) {
            // Failures in path resolution, Uri creation or launch all land here and show the
            // generic failure toast.
            e.printStackTrace();
            Utils.autoToastNormal(mContext, R.string.vemultitrack_share_failed);
        }
    }
}

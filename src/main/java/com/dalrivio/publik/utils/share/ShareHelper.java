/*
 * Wires share buttons in an activity's layout to send one media file either to a named app
 * component or through the system share chooser. The constructor attaches click listeners that
 * read mPath only when tapped, so init must set the path before a tap. Both share routes resolve
 * the path with UriUtils, reduce its MIME type to a wildcard family and build a Share2 request.
 * Any exception is printed and reported to the user with a failure toast.
 */
package com.dalrivio.publik.utils.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.FileUtils;
import com.dalrivio.publik.utils.UriUtils;
import com.dalrivio.publik.utils.Utils;
import com.zenrolin.jianying.share.Share2;

import java.io.File;

public class ShareHelper {

    /**
     * Path of the file to share; set by init and read at click time, not when the listeners are
     * created.
     */
    private String mPath;
    /**
     * Activity passed to the constructor, used for package lookups, strings, toasts and starting
     * the share.
     */
    private Context mContext;
    private static final String TAG = "ShareHelper";

    public ShareHelper(Activity activity) {
        this.mContext = activity;
        View shareDy = activity.findViewById(R.id.shareDy);
        // Only shareDy is null-checked. The other share views are dereferenced inside this block
        // without checks, so a layout that has shareDy must also contain all of them.
        if (shareDy != null) {
            shareDy.setOnClickListener((view) -> {
                // Each platform button passes the target package, the activity class to open in
                // it, and a string resource naming the platform for the not-installed message.
                share2Platform(mPath, "com.ss.android.ugc.aweme",
                        "com.ss.android.ugc.aweme.share.SystemShareActivity", R
                                .string.vepub_share_dy_title);
            });
            activity.findViewById(R.id.shareQQ).setOnClickListener(view -> share2Platform(mPath,
                    "com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity", R
                            .string.vepub_share_qq));
            activity.findViewById(R.id.shareWecaht).setOnClickListener(view -> share2Platform
                    (mPath,
                            "com.tencent.mm",
                            "com.tencent.mm.ui.tools.ShareImgUI",
                            R.string.vepub_share_wechat));
            activity.findViewById(R.id.shareks).setOnClickListener(view -> share2Platform
                    (mPath, "com.smile.gifmaker",
                            "com.yxcorp.gifshow.activity.UriRouterActivity",
                            R.string.vepub_share_ks));
            View other = activity.findViewById(R.id.shareOther);
            other.setOnClickListener(view -> share2Sys(mPath));
        }
    }

    /**
     * Reports installation by whether the package manager can return info for the name. A
     * NameNotFoundException means not installed and yields false.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 256);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void init(String path) {
        this.mPath = path;
    }

    /**
     * 通过系统分享
     */
    private void share2Sys(String path) {
        try {
            // The stored path is first turned into an absolute file path, and a File is then built
            // from it for the content URI.
            path = UriUtils.getAbsolutePath(mContext, path);
            String type = getShareType(path);
            new Share2.Builder(mContext).setContentType(type)
                    .setShareFileUri(FileUtil.getFileUri(mContext, type, new File(path)))
                    .setTitle(mContext.getString(R.string.vepub_share_video_title))
                    .build()
                    .shareBySystem();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.autoToastNomal(mContext, mContext.getString(R.string.vepub_share_failed));
        }
    }

    private String getShareType(String path) {
        String type = "*/*";
        String mimeType = FileUtils.getMimeType(path);
        if (mimeType.startsWith("video")) {
            type = "video/*";
        } else if (mimeType.startsWith("image")) {
            type = "image/*";
        } else if (mimeType.startsWith("audio")) {
            type = "audio/*";
        }
        return type;
    }

    private void share2Platform(String path, String packageName, String clsName, int nameRes) {
        try {
            // Checked first so that a missing app yields a toast naming the platform instead of a
            // launch attempt.
            if (isAppInstalled(mContext, packageName)) {
                path = UriUtils.getAbsolutePath(mContext, path);
                String type = getShareType(path);
                // setShareToComponent targets the named activity directly rather than letting the
                // user pick an app.
                new Share2.Builder(mContext).setContentType(type)
                        .setShareFileUri(FileUtil.getFileUri(mContext, type, new File(path)))
                        .setShareToComponent(packageName, clsName)
                        .setTitle(mContext.getString(R.string.vepub_share_video_title))
                        .build()
                        .shareBySystem();
            } else {
                Utils.autoToastNomal(mContext,
                        mContext.getString(R.string.vepub_share_plat_not_found, mContext
                                .getString(nameRes)));
            }
        } catch (Exception e) {
            // A failure in path resolution, type lookup or launching ends here with the generic
            // share-failed toast.
            e.printStackTrace();
            Utils.autoToastNomal(mContext, mContext.getString(R.string.vepub_share_failed));
        }
    }
}

/*
 * Builds an Android ACTION_SEND intent for one text or one file URI and starts it. Share2.Builder
 * collects the context, MIME type, title, text or URI, optional target component, request code and
 * chooser flag, and build() copies them into a Share2. shareBySystem then runs checkShareParam,
 * builds the intent with createShareIntent, optionally wraps it in a system chooser, and starts it
 * only if some activity resolves it. A request code other than -1 with an Activity context
 * switches the launch to startActivityForResult.
 */
package com.zenrolin.jianying.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * param：调用系统原声分享
 */
public class Share2 {
    private static final String TAG = "Share2";
    private Context mContext;
    private String title;
    private String contentType;
    private Uri shareFileUri;
    private String contentText;
    private String componentPackageName;
    private String componentClassName;
    /**
     * -1 means no result is wanted; any other value is used only when mContext is an Activity.
     */
    private int requestCode;
    /**
     * True by default, in which case the intent is wrapped by Intent.createChooser using title as
     * the chooser heading.
     */
    private boolean forcedUseSystemChooser;

    /**
     * Reached only through Builder.build(); fields are copied, so later setter calls on the same
     * builder do not change this instance.
     */
    private Share2(Builder builder) {
        mContext = builder.mContext;
        contentType = builder.contentType;
        title = builder.title;
        shareFileUri = builder.shareFileUri;
        contentText = builder.textContent;

        componentPackageName = builder.componentPackageName;
        componentClassName = builder.componentClassName;
        requestCode = builder.requestCode;
        forcedUseSystemChooser = builder.forcedUseSystemChooser;
    }

    public void shareBySystem() {
        // Validation must come first: createShareIntent switches on contentType, and a switch on a
        // null String throws.
        if (!checkShareParam()) {
            return;
        }
        Intent shareIntent = createShareIntent();
        // A null intent means the content type matched no supported case.
        if (shareIntent == null) {
            Log.e(TAG, "shareBySystem cancel.");
            return;
        }
        if (title == null) {
            title = "";
        }
        if (forcedUseSystemChooser) {
            shareIntent = Intent.createChooser(shareIntent, title);
        }
        // If no activity can handle the intent, the method returns without starting anything or
        // logging.
        if (shareIntent.resolveActivity(mContext.getPackageManager()) != null) {
            try {
                // Starting an activity for result with FLAG_ACTIVITY_NEW_TASK makes Android return
                // RESULT_CANCELED at once, so that flag is cleared on this path.
                if (requestCode != -1 && mContext instanceof Activity) {
                    shareIntent.setFlags(shareIntent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Activity) mContext).startActivityForResult(shareIntent, requestCode);
                } else {
                    // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity at
                    // all.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(shareIntent);
                }
            } catch (Exception e) {
                // Start failures are printed and swallowed; the caller gets no signal.
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据分享类型分享系统原生
     *
     * @return Intent
     */
    private Intent createShareIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // An explicit component is set only when both names are non-empty; otherwise the intent
        // stays implicit and the system picks the receivers.
        if (!TextUtils.isEmpty(componentPackageName) && !TextUtils.isEmpty(componentClassName)) {
            ComponentName componentName = new ComponentName(componentPackageName, componentClassName);
            intent.setComponent(componentName);
        }

        switch (contentType) {
            case ShareContentType.IMAGE:
            case ShareContentType.AUDIO:
            case ShareContentType.VIDEO:
            case ShareContentType.FILE:
                intent.setAction(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setType(contentType);
                intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // On API 19 and lower, read access to the URI is also granted directly to each
                // package whose activity matches the intent under MATCH_DEFAULT_ONLY.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    PackageManager packageManager = mContext.getPackageManager();
                    List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        mContext.grantUriPermission(packageName, shareFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                break;

            // Text is sent in EXTRA_TEXT with type "text/plain"; shareFileUri is ignored here.
            case ShareContentType.TEXT:
                intent.putExtra(Intent.EXTRA_TEXT, contentText);
                intent.setType("text/plain");
                break;

            // Any other string, e.g. "application/pdf", is logged and yields null, which
            // shareBySystem treats as a cancelled share.
            default:
                Log.e(TAG, contentType + " is not support share type.");
                intent = null;
                break;
        }
        return intent;
    }

    /**
     * 检测分享的参数是否合法
     *
     * @return boolean
     */
    private boolean checkShareParam() {
        // Rules: a context is required, the type must be non-empty, TEXT needs non-empty text, and
        // every other type needs a non-null URI.
        if (mContext == null) {
            Log.e(TAG, "mContext is null.");
            return false;
        }
        if (TextUtils.isEmpty(contentType)) {
            Log.e(TAG, "Share content type is empty.");
            return false;
        }
        if (ShareContentType.TEXT.equals(contentType)) {
            if (TextUtils.isEmpty(contentText)) {
                Log.e(TAG, "Share text context is empty.");
                return false;
            }
        } else {
            // Unsupported types also land here, so they need a URI to pass, then fail in
            // createShareIntent.
            if (shareFileUri == null) {
                Log.e(TAG, "Share file path is null.");
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private Context mContext;
        private String contentType = ShareContentType.FILE;
        private String title;
        private Uri shareFileUri;
        private String textContent;
        private String componentPackageName;
        private String componentClassName;
        /**
         * -1 disables the result path; see shareBySystem.
         */
        private int requestCode = -1;
        /**
         * Defaults to true, so the system chooser is shown unless the caller turns it off.
         */
        private boolean forcedUseSystemChooser = true;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The annotation is kept only in source, so at runtime any string is accepted here and
         * unsupported ones are caught in createShareIntent.
         */
        public Builder setContentType(@ShareContentType String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        /**
         * Both names must be non-empty for the component to be applied.
         */
        public Builder setShareToComponent(String pkgName, String className) {
            componentPackageName = pkgName;
            componentClassName = className;
            return this;
        }

        public Builder setOnActivityResult(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder forcedUseSystemChooser(boolean forcedUse) {
            forcedUseSystemChooser = forcedUse;
            return this;
        }

        /**
         * No validation happens here; bad parameters only show up as log errors when shareBySystem
         * runs.
         */
        public Share2 build() {
            return new Share2(this);
        }
    }
}

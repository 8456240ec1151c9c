/*
 * Supplies the pelvovik SDK's export callback, which shows an AdDialog before an export or a
 * template export continues. Both callbacks share the single mAdDialog field, so a second request
 * while a dialog is showing is ignored.
 */
package com.ve.library;

import android.content.Context;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.callback.IExportCallBack;

/**
 * 功能描述: sdk广告被进入广告时的回调监听
 */
public class SdkHandler {
    private AdDialog mAdDialog;
    private final IExportCallBack sdkExportBack= new IExportCallBack() {
        @Override
        public void onExport(Context context) {
            // Returns early while a dialog is already showing, so repeated export taps do not
            // stack dialogs.
            if (mAdDialog != null && mAdDialog.isShowing()) {
                return;
            }
            mAdDialog = new AdDialog.Builder(context).setListener(new AdDialog.OnClickAdListener() {
                @Override
                public void onSure() {
                    mAdDialog.dismiss();
                    // Confirm continues the export with true, while cancel only dismisses and
                    // makes no continue call.
                    SdkEntry.onContinueExport(context,true);
                }

                @Override
                public void onCancel() {
                    mAdDialog.dismiss();
                }
            }).create();
            mAdDialog.show();
        }

        @Override
        public void onExportTemplate(Context context) {
            if (mAdDialog != null && mAdDialog.isShowing()) {
                return;
            }
            mAdDialog = new AdDialog.Builder(context).setListener(new AdDialog.OnClickAdListener() {
                @Override
                public void onSure() {
                    mAdDialog.dismiss();
                    // Template exports continue through onContinueExportTemplate, which takes no
                    // boolean.
                    SdkEntry.onContinueExportTemplate(context);
                }

                @Override
                public void onCancel() {
                    mAdDialog.dismiss();
                }
            }).create();
            mAdDialog.show();
        }
    };
    private final String TAG="SdkHandler";

    public IExportCallBack getExportCallBack() {
        return sdkExportBack;
    }
}

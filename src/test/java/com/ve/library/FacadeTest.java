/*
 * Tests the SDK facade as the app wires it: start-up gated by the privacy notice, the export
 * prompts of two entry handlers, and the cache helpers. listen registers a local-broadcast
 * receiver for MSG_EXPORT that appends each intent to exports. Each prompt's outcome is then
 * checked by list index, in the order the prompts were answered. answer clicks the latest
 * AlertDialog's button and lets the main looper run.
 */
package com.ve.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrivio.BannerADView;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.SdkEntryHandler;
import com.dalrivio.camera.base.ActionConfig;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.publik.utils.PathUtils;
import com.zenrolin.jianying.AppTest;
import com.zenrolin.jianying.MainActivity;
import com.zenrolin.jianying.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FacadeTest extends AppTest {
    /**
     * Export broadcasts in arrival order; JUnit builds a new instance for each test method, so
     * every test starts with an empty list.
     */
    private final List<Intent> exports = new ArrayList<>();

    private void listen(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                exports.add(intent);
            }
        }, new IntentFilter(BaseSdkEntry.MSG_EXPORT));
    }

    @Test
    public void theSdksStartOnceThePrivacyNoticeIsAgreedAndTheBannerComesFromTheApp() {
        // Built directly instead of through startApp, so the privacy preference is unset, the
        // notice is shown and the SDKs have not started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(BaseSdkEntry.isInitialized());
        // Agreeing to the notice is what initializes the SDKs.
        main.findViewById(R.id.btnKnow).performClick();
        assertTrue(BaseSdkEntry.isInitialized());
        // the licence check stays in force: no key ships
        assertTrue(SdkEntry.appKeyIsInvalid(main));
        // Video export goes through the size dialog.
        assertTrue(ActionConfig.get().onExportWithSizeDialog());

        BannerADView banner = new BannerADView(main);
        // settle lets the banner fill in its views before its first text is read.
        settle();
        assertEquals("广告", texts(banner).get(0).getText().toString());
    }

    private void answer(String button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // "是" clicks the positive button; any other string clicks the negative one.
        dialog.getButton("是".equals(button) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
    }

    /** The lite tools' export prompt: confirm (1, 3), keep the watermark (2, GIF), size sheet (others). */
    @Test
    public void theLiteExportPromptsEndInTheExportBroadcast() {
        MainActivity main = startApp();
        listen(main);
        SdkEntryHandler.getInstance().onExportClick(main, BaseSdkEntry.EXPORT_COMPRESS);
        // Declining the compress confirmation sends no broadcast.
        answer("否");
        assertTrue(exports.isEmpty());
        SdkEntryHandler.getInstance().onExportClick(main, BaseSdkEntry.EXPORT_V2A);
        answer("是");
        // The V2A export answered yes is index 0 and carries the watermark; the default false
        // makes a missing extra fail.
        assertTrue(exports.get(0).getBooleanExtra(BaseSdkEntry.EXPORT_WITH_WATERMARK, false));

        SdkEntryHandler.getInstance().onExportClick(main, BaseSdkEntry.EXPORT_GIF);
        answer("否");
        // The declined GIF prompt still exports, now without the watermark; the default true makes
        // a missing extra fail.
        assertFalse(exports.get(1).getBooleanExtra(BaseSdkEntry.EXPORT_WITH_WATERMARK, true));

        SdkEntryHandler.getInstance().onExportClick(main, BaseSdkEntry.EXPORT_VIDEO);
        // Video export shows a size sheet instead of a yes/no question. Choosing 720p sends 720 as
        // the size, keeps the watermark and closes the sheet.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv720p).performClick();
        settle();
        assertEquals(720, exports.get(2).getIntExtra(BaseSdkEntry.EXPORT_VIDEO_WH, 0));
        assertTrue(exports.get(2).getBooleanExtra(BaseSdkEntry.EXPORT_WITH_WATERMARK, false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The editor's export prompt (the ad dialog) answers with the editor's extras. */
    @Test
    public void theEditorExportPromptSendsTheEditorsWatermarkExtra() {
        MainActivity main = startApp();
        listen(main);
        // The editor's handler takes no export type and answers through an ad dialog.
        com.pelvovik.api.SdkEntryHandler.getInstance().onExportClick(main);
        // Closing the ad dialog sends no broadcast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        assertTrue(exports.isEmpty());
        com.pelvovik.api.SdkEntryHandler.getInstance().onExportClick(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        settle();
        assertTrue(exports.get(0).hasExtra(com.pelvovik.api.SdkEntry.MSG_EXPORT_WATERMARK));
        // getExtras().get is null when the lite watermark key is absent, so the editor's broadcast
        // uses only its own key.
        assertNull(exports.get(0).getExtras().get(BaseSdkEntry.EXPORT_WITH_WATERMARK));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theCacheHasASizeAndClears() throws Exception {
        startApp();
        // The 1234 bytes written to the thumbnail folder make up the whole reported cache size.
        File thumb = new File(PathUtils.getThumbNail(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            out.write(new byte[1234]);
        }
        assertEquals(1234, SdkEntry.getCacheSize());
        SdkEntry.clearCache();
        assertEquals(0, SdkEntry.getCacheSize());
        // File.list is null only for a missing path or a non-directory, so clearing deletes the
        // file but keeps the folder.
        assertNotNull(new File(PathUtils.getThumbNail()).list());
    }
}

/*
 * Static entry point of the editor: it sets up the engine and its stores, reads and edits drafts,
 * opens the book editor, and converts speech to timed text. initialize must run first: it stores
 * the export callback, initialises the base engine, and then sets up paths, drafts, resources,
 * favourites and the SDK service. Continuing an export is done with a local broadcast of
 * MSG_EXPORT, whose extras tell the receiver about watermarking and the template config. Speech is
 * converted one sound after another, and the results are collected into one list.
 */
package com.pelvovik.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.Music;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.database.DraftData;
import com.pelvovik.R;
import com.pelvovik.activity.BookVideoActivity;
import com.pelvovik.asr.AsrManager;
import com.pelvovik.asr.IAsrListener;
import com.pelvovik.callback.IExportCallBack;
import com.pelvovik.database.ResourceData;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.CollectUtils;
import com.pelvovik.utils.PathUtils;
import com.ve.library.utils.Util;
import com.pelvovik.utils.SysAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑SDK入口. It shares the engine set-up of BaseSdkEntry but keeps its own export callback, and
 * its export answer carries the editor's extras (msg_export_watermark, msg_export_config).
 */
public class SdkEntry {
    public static final String MSG_EXPORT = "msg_export";
    public static final String MSG_EXPORT_WATERMARK = "msg_export_watermark";
    public static final String MSG_EXPORT_CONFIG = "msg_export_config";
    /**
     * Null until initialize runs; it is built for pad or phone layout.
     */
    private static SdkService sSdkService;

    public static void enableDebugLog(boolean isEnable) {
        BaseSdkEntry.enableDebugLog(isEnable);
    }

    public static boolean initialize(Context context, String customRootPath, String appKey, String secRet,
                                     IExportCallBack callBack) {
        // The callback is stored before the engine is initialised.
        SdkEntryHandler.getInstance().setExportCallBack(callBack);
        boolean result = BaseSdkEntry.initialize(context, customRootPath, appKey, secRet);
        // Paths are rooted at the base SDK's root, so this must follow BaseSdkEntry.initialize.
        PathUtils.initialize(com.dalrivio.publik.utils.PathUtils.getRootPath());
        DraftData.getInstance().initilize(context);
        ResourceData.initialize(context);
        CollectUtils.init(context);
        sSdkService = new SdkService(Util.isPad(context));
        return result;
    }

    public static SdkService getSdkService() {
        return sSdkService;
    }

    /** 提取音乐: picks a video in the album (its result comes with the request code). */
    public static void extractMusic(Context context, int requestCode) {
        ((Activity) context).startActivityForResult(SelectMediaActivity.createSelectMediaIntent(context), requestCode);
    }

    /**
     * 语音转文字: the speech of the sounds (each at its place on the timeline) as timed lines, by the
     * recognition engine the app chose; a loading prompt shows meanwhile when asked for.
     */
    public static void extractText(Activity activity, boolean showLoading, ArrayList<Music> musics, TextCallback callback) {
        if (showLoading) {
            SysAlertDialog.showLoadingDialog(activity, activity.getString(R.string.loading));
        }
        // Starts the chain at the first sound with an empty result list.
        extractText(activity, musics, 0, new ArrayList<>(), callback);
    }

    private static void extractText(Activity activity, ArrayList<Music> musics, int index, ArrayList<TextNode> result,
                                    TextCallback callback) {
        // This is the end of the chain; an empty list reports success at once with no lines.
        if (index >= musics.size()) {
            SysAlertDialog.cancelLoadingDialog();
            callback.onSuccess(result);
            return;
        }
        Music music = musics.get(index);
        AsrManager.create(activity).process(activity, new IAsrListener() {
            @Override
            public void onSuccess(List<TextNode> list) {
                for (TextNode node : list) {
                    // Times are moved from the sound's own clock to the timeline; for example a
                    // line at 1000–2500 in a sound starting at 4000 becomes 5000–6500.
                    result.add(new TextNode(node.getBegin() + music.getTimelineStart(), node.getEnd() + music.getTimelineStart(), node.getText()));
                }
                // The next sound starts only after this one succeeds, so results stay in sound
                // order.
                extractText(activity, musics, index + 1, result, callback);
            }

            @Override
            public void onFailed(String errorMsg) {
                // A failure ends the whole chain; lines already gathered are not passed on.
                SysAlertDialog.cancelLoadingDialog();
                callback.onFailed(errorMsg);
            }
        }, music.getMusicPath());
    }

    public static void setTencentKey(String appKey, String token) {
        BaseSdkEntry.setTencentKey(appKey, token);
    }

    /**
     * 继续导出
     *
     * @param withWatermark 是否加水印
     */
    public static void onContinueExport(Context context, boolean withWatermark) {
        // The receiver reads MSG_EXPORT_WATERMARK to decide whether to add the watermark.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MSG_EXPORT)
                .putExtra(MSG_EXPORT_WATERMARK, withWatermark));
    }

    /** 继续导出模板: the template's own export configuration, with the watermark. */
    public static void onContinueExportTemplate(Context context) {
        // The watermark is always on, and MSG_EXPORT_CONFIG asks for the template's own
        // configuration.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MSG_EXPORT)
                .putExtra(MSG_EXPORT_WATERMARK, true).putExtra(MSG_EXPORT_CONFIG, true));
    }

    /** 草稿箱, newest first. */
    public static List<IShortVideoInfo> getDraftList(Context context) {
        // Initialised here too, so drafts can be read even if initialize was not called in this
        // process.
        DraftData.getInstance().initilize(context);
        // The copy widens the drafts to the IShortVideoInfo list type.
        return new ArrayList<>(DraftData.getInstance().getAll(0));
    }

    /** 重命名草稿; an empty name is refused. */
    public static boolean updateNameDraft(String name, IShortVideoInfo info) {
        // An empty name, or an info that is not a ShortVideoInfoImp, is refused without touching
        // storage.
        if (TextUtils.isEmpty(name) || !(info instanceof ShortVideoInfoImp)) {
            return false;
        }
        ShortVideoInfoImp draft = (ShortVideoInfoImp) info;
        String old = draft.getName();
        draft.setName(name);
        if (DraftData.getInstance().update(draft) > 0) {
            return true;
        }
        // If no row was updated, the old name is restored so the object still matches the store.
        draft.setName(old);
        return false;
    }

    public static boolean deleteDraft(Context context, IShortVideoInfo info) {
        DraftData.getInstance().initilize(context);
        // True only when the info is a ShortVideoInfoImp and at least one row was deleted.
        return info instanceof ShortVideoInfoImp && DraftData.getInstance().delete(((ShortVideoInfoImp) info).getId()) > 0;
    }

    /** 编辑草稿: the book editor opens on the draft; its later saves update the same draft. */
    public static void onEditDraft(Context context, IShortVideoInfo info, int requestCode) {
        // Other IShortVideoInfo types open nothing; the draft is handed to TemplateManager before
        // the activity starts.
        if (info instanceof ShortVideoInfoImp) {
            TemplateManager.getInstance().setDraft((ShortVideoInfoImp) info);
            BookVideoActivity.newInstance((Activity) context, requestCode);
        }
    }
}

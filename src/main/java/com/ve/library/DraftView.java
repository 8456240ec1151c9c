/*
 * Builds one draft card from an IShortVideoInfo, showing the cover, name, media and audio counts,
 * duration and last update. A tool column holds rename and delete buttons. Rename opens an
 * EditDialog and delete calls SdkEntry directly; each reports back through onModify or onDelete
 * only when its SdkEntry call returns true. A tap anywhere else on the card opens the draft
 * through SdkEntry.onEditDraft.
 */
package com.ve.library;

import android.app.Activity;
import android.support.attach.Call;
import android.support.tool.Color;
import android.support.tool.Str;
import android.support.ui.Icon;
import android.support.ui.ImageView;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Style;
import android.support.ui.StyleRipple;
import android.support.ui.TextView;
import android.view.View;

import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;

/**
 * 功能描述: 草稿箱数据显示
 */
public class DraftView extends LinearLayout {

    /**
     * Public, and passed back to the callbacks, so callers can tell which draft changed.
     */
    public IShortVideoInfo info;
    public LinearLayout layout, tool;

    /**
     * 数据显示内容
     */
    public DraftView(Activity activity, IShortVideoInfo info, Call<IShortVideoInfo> onDelete, Call<IShortVideoInfo> onModify) {
        super(activity);
        this.info = info;

        back(new Style(Color.WHITE).radius(dp(10))).elevation(dp(5), 0x33000000).padding(dp(10));

        add(new ImageView(getContext()).scaleCropCenter().urlRound(info.getCover(), dp(5)), new Poi(dp(80), dp(80)));

        // Weight 1 lets the text column take the width left between the fixed 80dp cover and the
        // tool column.
        add(layout = new LinearLayout(getContext()).vertical(), new Poi(Pos.MATCH, Pos.CONTENT, 1).left(dp(10)));
        layout.add(new TextView(getContext()).txt(info.getName()));
        layout.add(getInfo("媒体: " + info.getSceneNum() + "    音频: " + info.getMusicNum()));
        layout.add(getInfo("时长: " + Str.formatFloat(info.getDuration(), 1) + " 秒"));
        // The update time is divided by 1000 before Str.relativeDate, so 5000 becomes 5.
        layout.add(getInfo("更新于：" + Str.relativeDate(info.getUpdateTime() / 1000, 7)));

        add(tool = new LinearLayout(getContext()).vertical(), new Poi().toVCenter());

        //编辑按钮
        tool.add(new ImageView(getContext()).res(R.mipmap.icon_edit).color(Color.GRAY).padding(dp(10)).back(new StyleRipple(Color.PRESS)).onClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditDialog(activity, "草稿名称", "名称：", new Call<String>() {
                    @Override
                    public void run(String it) {
                        // Whatever text the dialog returns, empty included, goes to
                        // updateNameDraft; onModify fires only when that call returns true, so the
                        // caller sees no change on failure.
                        if (SdkEntry.updateNameDraft(it, info)) {
                            onModify.run(info);
                        }
                    }
                }).show();
            }
        }), new Poi(dp(40), dp(40)));

        //删除按钮
        tool.add(new ImageView(getContext()).res(new Icon.Del(getContext(), Color.GRAY).width(dp(1.7f)))
                .padding(dp(13)).back(new StyleRipple(Color.PRESS))
                .onClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onDelete runs only after deleteDraft reports success, so the card stays
                        // in place when deletion fails.
                        if (SdkEntry.deleteDraft(getContext(), info)) {
                            onDelete.run(info);
                        }
                    }
                }), new Poi(dp(40), dp(40)));

        onClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card taps outside the two buttons land here, since the buttons have their own
                // listeners and handle their own taps.
                SdkEntry.onEditDraft(getContext(), info,
                        500);
            }
        });
    }

    //显示的内容
    private TextView getInfo(String content) {
        return new TextView(getContext()).color(Color.GRAY).size(sp(12)).padding(0, dp(4), 0, 0)
                .maxLines(1).txt(content);
    }
}

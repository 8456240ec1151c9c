/*
 * Shows the drafts from VeInstance as a list of DraftView rows, with a label that appears only
 * when there are no drafts. The constructor copies the drafts into one shared list, and the delete
 * callback, the list view and update all work on that same list. If getDraft returns null at
 * construction, no list view or callbacks are created. In that case update does nothing and only
 * the label can show.
 */
package com.ve.library;

import android.support.attach.Call;
import android.support.attach.CallArrayListView;
import android.support.custom.ext;
import android.support.tool.ArrayList;
import android.support.tool.Color;
import android.support.ui.ListView;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.support.ui.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvovik.api.IShortVideoInfo;

import java.util.List;

public class DraftLayout extends RelativeLayout {
    /**
     * The list view and the delete callback both use this instance, so it is refilled in place and
     * never replaced.
     */
    public ArrayList<IShortVideoInfo> list = new ArrayList<>();
    public ListView<IShortVideoInfo> listView;
    private TextView textEmpty;
    private VeInstance veInstance;
    private Call<IShortVideoInfo> onDelete, onModify;
    public static final String ACTION_DRAFT_UPDATE = "ACTION_DRAFT_UPDATE";
    public DraftLayout(VeInstance veInstance) {
        super(veInstance.activity);
        this.veInstance = veInstance;
        final List<IShortVideoInfo> draft = veInstance.getDraft();
        if (null != draft) {
            list.addAll(draft);

            ext.error("草稿数量：" + list.size());

            add(listView = new ListView(context), new Pos(Pos.MATCH, Pos.MATCH));

            onDelete = new Call<IShortVideoInfo>() {
                @Override
                public void run(IShortVideoInfo info) {
                    // Removes the row's draft from the shared list, then refreshes the label,
                    // which appears once the last draft is gone.
                    list.remove(info);
                    listView.modify();
                    appendEmpty();
                }
            };
            onModify = new Call<IShortVideoInfo>() {
                @Override
                public void run(IShortVideoInfo info) {
                    listView.modify();
                }
            };

            listView.onGetArrayListView(new CallArrayListView<IShortVideoInfo>() {
                @Override
                public View run(int position, ArrayList<IShortVideoInfo> alist, ViewGroup parent) {
                    // Each row wraps a DraftView in a full-width holder with 15, 6, 15 and 9 dp
                    // margins on the left, top, right and bottom.
                    return new RelativeLayout(context)
                    .add(new DraftView(veInstance.activity, alist.get(position), onDelete, onModify), new Pos(Pos.MATCH, Pos.CONTENT).margin(dp(15.0F), dp(6.0F), dp(15.0F), dp(9.0F)));
                }
            }).setContent(list);
        }
        // The label is created even when drafts failed to load, so appendEmpty can always use it.
        add(textEmpty = new TextView(context).txt("暂无草稿").color(Color.LIGHTGRAY), new Pos().toCenter());
        appendEmpty();
    }

    public void update() {
        // A null listView means the constructor got no drafts, so this skips the reload and the
        // label update.
        if (null != listView) {
            ext.error("草稿箱更新");
            List<IShortVideoInfo> list = veInstance.getDraft();
            // Reloads the drafts each time so edited ones show their current details.
            if (null != list) {
                // Clearing and refilling the list keeps the instance that the callbacks hold.
                this.list.clear();
                this.list.addAll(list);
                listView.setContent(this.list);
            }
            appendEmpty();
        }
    }

    public void appendEmpty() {
        // With zero drafts the label is visible, and with one or more it is gone.
        textEmpty.visible(list.size() > 0 ? View.GONE : View.VISIBLE);
    }
}

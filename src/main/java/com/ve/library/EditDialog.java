/*
 * Shows a modal text-entry dialog with a title, a labelled single-line field and a confirm button,
 * and hands the typed text to onFinish. EditDialog only sets the dim level and places the inner
 * EditLayout centred with a 30dp margin. EditLayout builds the views and wires the button, which
 * dismisses the dialog and delivers the text from the dismiss-finish callback.
 */
package com.ve.library;

import android.app.Activity;
import android.content.Context;
import android.support.attach.Call;
import android.support.tool.Color;
import android.support.ui.CustomDialog;
import android.support.ui.EditText;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Style;
import android.support.ui.StyleRipple;
import android.support.ui.TextView;
import android.view.View;

public class EditDialog extends CustomDialog {

    public EditDialog(Activity activity, String title, String label, Call<String> onFinish) {
        super(activity);
        //背景透明度
        shadow(0.6f).contentView(new EditLayout(context, title, label, onFinish),
                new Pos(Pos.MATCH, Pos.CONTENT).toCenter().margin(dp(30)));
    }

    private class EditLayout extends LinearLayout {

        public EditText edit;
        public LinearLayout layout;

        public EditLayout(Context context, String title, String label, Call<String> onFinish) {
            super(context);

            //点击的对象，禁止
            onClick(null);
            vertical().padding(dp(10)).back(new Style(Color.WHITE).radius(dp(10)));

            add(new TextView(context).txt(title).size(sp(18)).paintFakeBold(), new Poi().toHCenter().margin(dp(10)));
            add(layout = new LinearLayout(context).padding(dp(20)));
            layout.add(new TextView(context).txt(label));
            // The hint is built from the title, so the title '草稿名称' gives the hint '请输入草稿名称'.
            layout.add(edit = new EditText(context).hint("请输入" + title).singleLine(true), new Poi(Pos.MATCH, Pos.CONTENT));
            edit.back(0).padding(dp(10));

            //确定按钮
            add(new TextView(context).color(Color.FONT).toCenter().paintFakeBold().txt("确定").back(new StyleRipple(Color.PRESS, new Style(Color.MEMO).radius(dp(30)), null)).onClick(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The callback is registered with onDismissFinish before dismiss is
                            // called, so onFinish runs from that callback and reads the field's
                            // text at that point. The text is neither trimmed nor checked for
                            // empty.
                            EditDialog.this.onDismissFinish(new Call<CustomDialog>() {
                                @Override
                                public void run(CustomDialog it) {
                                    onFinish.run(edit.getString());
                                }
                            }).dismiss();
                        }
                    }),
                    new Poi(dp(160), dp(40)).margin(dp(10), dp(10), dp(10), dp(20)).toHCenter()
            );
        }
    }
}

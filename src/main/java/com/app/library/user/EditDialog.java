/*
 * Shows a dimmed modal with a title, a label beside a single-line text field, and a confirm
 * button. Pressing confirm dismisses the dialog and, once dismissal finishes, passes the field's
 * text to the caller's onFinish.
 */
package com.app.library.user;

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
import android.support.ui.TextView;
import android.view.View;

import com.app.library.base.ThemeMaxButton;

public class EditDialog extends CustomDialog {

    public EditDialog(Activity activity, final String title, String left, final Call<String> onFinish) {
        super(activity);

        // The content is centred with 30dp margins over a 0.6 shadow.
        shadow(0.6f).contentView(new EditLayout(context, title, left, onFinish), new Pos(Pos.MATCH, Pos.CONTENT).toCenter().margin(dp(30)));
    }

    private class EditLayout extends LinearLayout {

        public LinearLayout layout;
        public EditText edit;

        public EditLayout(Context context, String title, String left, final Call<String> onFinish) {
            super(context);

            onClick(null);
            vertical().padding(dp(10)).back(new Style(Color.WHITE).radius(dp(10)));
            add(new TextView(context).txt(title).size(sp(18)).paintFakeBold(), new Poi().toHCenter().margin(dp(10)));
            add(layout = new LinearLayout(context).padding(dp(20)));
            layout.add(new TextView(context).txt(left));
            // The hint is a fixed prefix followed by the title.
            layout.add(edit = new EditText(context).hint("请输入" + title).singleLine(true), new Poi(Pos.MATCH, Pos.CONTENT));
            edit.back(0).padding(dp(10));
            add(new ThemeMaxButton(context, "确定").onClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is registered before dismiss() so that it runs when the
                    // dismissal finishes, not while the dialog is still showing.
                    EditDialog.this.onDismissFinish(new Call<CustomDialog>() {
                        @Override
                        public void run(CustomDialog customDialog) {
                            // The text is passed on unchecked and may be empty; callers such as
                            // MyInfoActivity reject the empty string themselves.
                            onFinish.run(edit.getString());
                        }
                    }).dismiss();
                }
            }), new Poi(dp(200), dp(45)).margin(dp(10)).toHCenter());
        }
    }
}

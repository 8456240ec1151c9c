/*
 * Shows a modal dialog for binding a friend's invite code, sized 267x350dp and centred. Its inner
 * layout reads the current user's parentCode once, at construction. When it is empty, the dialog
 * offers an editable field and a confirm button that sends the code to the server. When it is set,
 * the dialog shows the bound code read-only with a close button. After a bind, the dialog first
 * dismisses, then reloads user info, and only then shows a gold toast and runs the caller's
 * onFinish.
 */
package com.app.library.invite;

import android.content.Context;
import android.support.attach.Call;
import android.support.custom.ext;
import android.support.tool.Activity;
import android.support.tool.Color;
import android.support.tool.Json;
import android.support.tool.Str;
import android.support.tool.Sys;
import android.support.ui.CustomDialog;
import android.support.ui.EditText;
import android.support.ui.ImageTextView;
import android.support.ui.ImageView;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Position;
import android.support.ui.RelativeLayout;
import android.support.ui.Style;
import android.support.ui.TextView;
import android.view.View;

import com.app.library.R;
import com.app.library.base.Func;
import com.app.library.base.GoldToast;
import com.app.library.base.Http;
import com.app.library.base.HttpBack;
import com.app.library.user.User;

public class InviteDialog extends CustomDialog {


    /**
     * onFinish runs only at the end of the bind path; closing the dialog or a failed request never
     * calls it.
     */
    public InviteDialog(Activity activity, final Runnable onFinish) {
        super(activity);
        shadow(0.6f)
                .contentView(new InviteLayout(context, onFinish), new Pos(dp(267), dp(350)).toCenter());
    }


    /**
     * This private class shadows the package's public InviteLayout inside this dialog, so the
     * constructor call above builds this one.
     */
    private class InviteLayout extends RelativeLayout {
        public LinearLayout layout;
        public ImageTextView value;
        public EditText edit;


        public InviteLayout(final Context context, final Runnable onFinish) {
            super(context);

            add(new ImageView(context).res(R.mipmap.img_dialog_invite), new Pos(Pos.MATCH, Pos.MATCH));
            // The column sits over the full-size background image, shifted 5dp in from the left.
            add(layout = new LinearLayout(context).vertical(), new Pos(Pos.MATCH, Pos.MATCH).left(dp(5)));
            {
                // Each text, the field state and the button all repeat the same parentCode
                // emptiness test, so the dialog's mode is fixed when it is built and never
                // switches while open.
                layout.add(new TextView(context).txt(Str.isEmpty(User.get().parentCode) ? "  填写邀请码" : "  已获得").color(0xff8f725a).size(sp(18)).paintFakeBold(), new Poi().toHCenter().top(dp(50)));
                // Shows the user's inviteGold as 30sp bold text with an icon on its left.
                layout.add(value = new ImageTextView(context, String.valueOf(User.get().inviteGold), dp(30), Position.LEFT).icon(R.mipmap.icon_sign_no).iconPadding(dp(5)).textSize(sp(30)).textColor(0xffff6f70), new Poi().toHCenter().top(dp(10)));
                value.text.paintFakeBold();
                layout.add(new TextView(context).txt(Str.isEmpty(User.get().parentCode) ? "输入邀请码领取与好友同时领取" : "已绑定上一级邀请码").color(Color.WHITE).size(sp(12)), new Poi().toHCenter().top(dp(95)));
                layout.add(edit = new EditText(context).hint("输入好友邀请码")
                                .toCenter().padding(dp(6))
                                .back(new Style(Color.WHITE).radius(dp(30))),
                        new Poi(dp(177), Pos.CONTENT).toHCenter().top(dp(15)));
                // Already bound: the field is filled with the stored code and locked, so it serves
                // only as a display.
                if (!Str.isEmpty(User.get().parentCode))
                    edit.txt(User.get().parentCode).edit(false);
                // The same emptiness test picks both the label and the listener, so "确定" always
                // submits and "关闭" always just dismisses.
                layout.add(new TextView(context).txt(Str.isEmpty(User.get().parentCode) ? "确定" : "关闭").color(0xffaf663c).size(sp(18)).padding(dp(8)).toCenter().onClick(Str.isEmpty(User.get().parentCode) ? new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is closed before validation, so it is hidden whether the
                        // input is rejected or sent.
                        Sys.closeInput(context, edit);
                        // Only an exactly empty string is rejected; input of spaces passes and is
                        // appended to the path as typed.
                        if (edit.getString().equals(""))
                            ext.show(context, "请输入好友邀请码");
                        else
                            new Http(context, "/app/member/inviteCode/" + edit.getString()).get().onEnd(new HttpBack() {
                                @Override
                                public void run(int code, String msg, Json data) {
                                    // The follow-up is registered as a dismiss callback before
                                    // dismiss() is called, so the user reload starts only after
                                    // the dialog has closed.
                                    onDismissFinish(new Call<CustomDialog>() {
                                        @Override
                                        public void run(CustomDialog data) {
                                            Func.loadUserInfo(context, new Runnable() {
                                                @Override
                                                public void run() {
                                                    // inviteGold is read after loadUserInfo completes,
                                                    // so the toast shows the refreshed amount.
                                                    new GoldToast(context, User.get().inviteGold, "金币 +").show();
                                                    onFinish.run();
                                                }
                                            });
                                        }
                                    }).dismiss();

                                }
                            }, new HttpBack() {
                                @Override
                                public void run(int code, String msg, Json data) {
                                    // The dialog stays open after a failure, so the user can
                                    // correct the code and press again.
                                    ext.show(context, msg);
                                }
                            }).startThread();


                    }
                } : new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }), new Poi(dp(200), Pos.CONTENT).toHCenter().top(dp(20)));
            }

        }
    }

}

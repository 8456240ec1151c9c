/*
 * Renders the invite page body: a stretched background and a pulsing button that starts sharing.
 * share creates a 200x200 QR bitmap from a link carrying the user's inviteCode. It draws the
 * bitmap onto a template image, writes the result to an external file and passes that file's path
 * to the system share sheet, all inside the QR callback.
 */
package com.app.library.invite;

import android.graphics.Bitmap;
import android.support.attach.Call;
import android.support.custom.ext;
import android.support.tool.Bytes;
import android.support.tool.Image;
import android.support.tool.Sys;
import android.support.ui.Ani;
import android.support.ui.ImageView;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.view.View;

import com.app.library.R;
import com.app.library.user.User;
import com.qrcode.library.QrcodeUtil;

import java.io.File;

public class InviteLayout extends RelativeLayout {


    public InviteLayout(final InviteActivity activity) {
        super(activity);

        add(new ImageView(context).scaleStretch().res(R.mipmap.img_invite_back), new Pos(Pos.MATCH, Pos.MATCH));
        // The button scales between 1 and 0.95 over 500ms, and back() returns it to full size.
        add(new ImageView(context).res(R.mipmap.img_invite_button, R.mipmap.img_invite_button_s).ani(new Ani().scale(1f, 0.95f, 1f, 0.95f).back().time(500).count(-1)).onClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share(activity);
            }
        }), new Pos(dp(244), dp(60)).toHCenter().toBottom(dp(25)));


    }


    public void share(final InviteActivity activity) {
        QrcodeUtil.createQrcode("http://share.invite.example/?code=" + User.get().inviteCode, 200, 200, new Call<Bitmap>() {
            @Override
            public void run(Bitmap bitmap) {
                // The same file name is used on every share, so each share writes to that one name
                // again.
                File file = ext.externalFile(context, "快来和我一起答题赚金币了.png");
                // Draw the QR code onto the share image at its relative position
                new Bytes().fromBitmap(new Image(context, R.mipmap.img_share).drawBitmap(bitmap, 0.36f, 0.655f, 0.29f, 0.205f).bitmap).toFile(file);
                // Sharing runs only after toFile above, so the path passed here already holds the
                // composed image.
                Sys.shareImage(activity, "邀请好友", "答题赚金币", "快来和我一起答题赚金币了", file.getAbsolutePath());

            }
        });


    }


}

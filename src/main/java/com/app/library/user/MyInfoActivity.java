/*
 * Provides a profile screen with rows for avatar, phone, nickname and sex, each a ToolButton
 * subclass whose values are read from the User singleton when the screen is built. The phone and
 * avatar rows have hidden arrows and no click handlers, so they only display values. Tapping the
 * nickname row opens an EditDialog and posts a non-empty name. Tapping the sex row posts the
 * opposite sex at once. Both requests update the row text from their first handler without reading
 * the reply.
 */
package com.app.library.user;

import android.content.Context;
import android.os.Bundle;
import android.support.attach.Call;
import android.support.tool.Color;
import android.support.tool.Json;
import android.support.ui.ImageView;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.support.widget.ToolButton;
import android.view.View;

import com.app.library.R;
import com.app.library.base.Func;
import com.app.library.base.Http;
import com.app.library.base.HttpBack;
import com.app.library.base.ProjectWhiteTitleActivity;

public class MyInfoActivity extends ProjectWhiteTitleActivity {

    public LinearLayout layoutRoot;
    public MyToolButton headButton;
    public HeadView headView;
    public MyToolButton phoneButton;
    public MyToolButton sexButton;
    public MyToolButton nameButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setExitButton().setTitle("完善信息");
        setContentView(layoutRoot = new LinearLayout(context).vertical().back(Color.WHITE).padding(dp(20), dp(10), dp(10), dp(10)));
        // The avatar row uses a 60dp right-side slot to hold the 60dp HeadView.
        layoutRoot.add(headButton = new MyToolButton(context, "头像", dp(60)));
        headButton.right(headView = new HeadView(context));

        layoutRoot.add(phoneButton = new MyToolButton(context, "电话号码").arrow().value(User.get().phone));
        // INVISIBLE keeps the arrow's space, so values stay aligned with rows that show an arrow.
        phoneButton.arrow.visible(View.INVISIBLE);

        layoutRoot.add(nameButton = new MyToolButton(context, "修改昵称").arrow().value(User.get().name));
        nameButton.onClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditDialog(MyInfoActivity.this, "修改昵称", "昵称：", new Call<String>() {
                    @Override
                    public void run(final String nickname) {
                        // An empty name is stopped here with a message, and no request is sent.
                        if(nickname.equals("")){
                            show("昵称不能为空!");
                        }else{
                            new Http(context, "/app/changeInfo").post(new Json().put("nickName", nickname)).onEnd(new HttpBack() {
                                @Override
                                public void run(int code, String msg, Json json) {
                                    nameButton.value.txt(nickname);
                                    Func.loadUserInfo(context, null);
                                    // After the row text is updated and user info is reloaded with
                                    // no callback, RESULT_OK is reported to any activity that
                                    // started this one for a result.
                                    setResult(RESULT_OK);
                                }
                            }).startThread();
                        }
                    }
                }).show();
            }
        });

        //样式配置
        headButton.arrow();
        // Created and then hidden in the same way as the phone row's arrow.
        headButton.arrow.visible(View.INVISIBLE);


        layoutRoot.add(sexButton = new MyToolButton(context, "切换性别").arrow().value(User.get().man ? "男" : "女"));
        sexButton.onClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the current value: man true posts 0, and man false posts
                // 1.
                new Http(context, "/app/changeInfo").post(new Json().put("sex", User.get().man ? 0 : 1)).onEnd(new HttpBack() {
                    @Override
                    public void run(int code, String msg, Json json) {
                        // The label and avatar are chosen from the old value before setMan flips
                        // it, so setMan must stay last; with man true, the row gets the text used
                        // for a false value, the avatar switches to img_head_woman, and man ends
                        // false.
                        sexButton.value.txt(User.get().man ? "女" : "男");
                        headView.head.res(User.get().man ? R.mipmap.img_head_woman : R.mipmap.img_head_man);
                        User.get().setMan(!User.get().man);
                    }
                }).startThread();
            }
        });
    }

    private class HeadView extends RelativeLayout {
        public ImageView head;

        public HeadView(Context context) {
            super(context);

            add(head = new ImageView(context).res(User.get().man ? R.mipmap.img_head_man : R.mipmap.img_head_woman), new Pos(dp(60), dp(60)));
        }
    }

    private class MyToolButton extends ToolButton {
        public MyToolButton(Context context, String left) {
            // Rows without an avatar pass 0 as the right-side size.
            this(context, left, 0);
        }

        public MyToolButton(Context context, String left, int rightSize) {
            super(context, left, rightSize);
        }

        @Override
        public MyToolButton arrow() {
            super.arrow();
            //自定义样式
            arrow.padding(dp(5)).pos(new Poi(dp(24), dp(24)).toVCenter());
            return this;
        }

        @Override
        public MyToolButton value(String text) {
            super.value(text);
            return this;
        }
    }
}

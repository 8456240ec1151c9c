/*
 * Bottom-entering, non-cancelable dialog shown after a wrong answer. It offers to revive by
 * watching an ad or to give up. Both buttons dismiss first and act in the onDismissFinish
 * callback. Reviving registers a one-shot result listener on AnswerActivity and then asks
 * AppConfig to load an ad for the current user. A result with the ad request code and RESULT_OK
 * runs onReward, and any other result code with that request code runs onCancel. Giving up runs
 * onCancel directly.
 */
package com.app.library.answer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.attach.AniType;
import android.support.attach.Call;
import android.support.attach.OnActivityResultListener;
import android.support.tool.Color;
import android.support.ui.CustomDialog;
import android.support.ui.ImageTextView;
import android.support.ui.ImageView;
import android.support.ui.LinearLayout;
import android.support.ui.Panel;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Position;
import android.support.ui.RelativeLayout;
import android.support.ui.Style;
import android.support.ui.StyleRipple;
import android.support.ui.TextView;
import android.view.View;

import com.app.library.R;
import com.app.library.base.AppConfig;
import com.app.library.user.User;

public class AnswerFinishDialog extends CustomDialog {

    private class FinishLayout extends LinearLayout {

        /**
         * Card with an icon on top. Two panels are offset by 5 dp, a colored one behind and a
         * white one in front, for a stacked look.
         */
        private class MainLayout extends RelativeLayout {

            public RelativeLayout main;

            public MainLayout(Context context, int imageId, String title, String text) {
                super(context);

                // The card starts 40 dp down while the 80 dp icon is placed at the top, so the
                // lower half of the icon overlaps the card.
                add(main = new RelativeLayout(context), new Pos(Pos.MATCH, dp(150)).top(dp(40)));
                main.add(new Panel(context).back(new Style(-3814699).radius(dp(10)).stroke(dp(2.5f), Color.BLACK)), new Pos(Pos.MATCH, Pos.MATCH).margin(dp(5), dp(5), 0, 0));
                main.add(new Panel(context).back(new Style(Color.WHITE).radius(dp(10)).stroke(dp(2.5f), Color.BLACK)), new Pos(Pos.MATCH, Pos.MATCH).margin(0, 0, dp(5), dp(5)));

                add(new ImageView(context).res(imageId), new Pos(dp(80), dp(80)).toHCenter());
                // The title sits 60 dp and the text 100 dp below the card's top, both horizontally
                // centered, which keeps them clear of the overlapping icon.
                main.add(new TextView(context).txt(title).size(sp(18)).paintFakeBold(), new Pos().toHCenter().top(dp(60)));
                main.add(new TextView(context).txt(text), new Pos().toHCenter().top(dp(100)));
            }

        }

        private class ButtonLayout extends ImageTextView {

            public ButtonLayout(Context context, String text) {
                // The 24 dp icon sits to the left of the label.
                super(context, text, FinishLayout.this.dp(24), Position.LEFT);

                icon(R.mipmap.icon_ad).iconPadding(dp(2)).textSize(sp(16)).textColor(Color.BLACK).text.paintFakeBold();

                back(new StyleRipple(Color.PRESS, new Style(-3937793).radius(dp(10)).stroke(dp(2.5f), Color.BLACK), null));

                onClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The listener is registered and the ad requested only after the dialog
                        // has finished dismissing.
                        AnswerFinishDialog.this.onDismissFinish(new Call<CustomDialog>() {

                            @Override
                            public void run(CustomDialog dia) {
                                //从广告上复活
                                answerActivity.addOnActivityResultListener(new OnActivityResultListener() {

                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        // Only results for the ad request code run a callback;
                                        // RESULT_OK means the ad was watched and leads to
                                        // onReward.
                                        if (requestCode == R.id.ACTION_TTAD_REQUEST_CODE) {
                                            if (resultCode == Activity.RESULT_OK) {
                                                //看完了广告
                                                onReward.run();
                                            } else {
                                                onCancel.run();
                                            }
                                        }

                                        // Removed after the first result of any request code, so
                                        // the listener fires at most once.
                                        answerActivity.removeOnActivityResultListener(this);
                                    }

                                });

                                //在这个上下文中加载广告
                                AppConfig.get().onADLoad(AnswerFinishDialog.this.activity, User.get().id);//播放广告
                            }

                        }).dismiss();
                    }

                });
            }

        }

        public FinishLayout(Context context) {
            super(context);
            vertical().padding(dp(30));
            add(new MainLayout(context, R.mipmap.img_answer_error, "回答错误 连对终止", "复活后不中断连对"), new Poi(Pos.MATCH, Pos.CONTENT));
            add(new ButtonLayout(context, "立即复活"), new Poi(Pos.MATCH, dp(50)).top(dp(20)));
            add(new TextView(context).txt("残忍放弃").color(Color.WHITE).onClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnswerFinishDialog.this.onDismissFinish(new Call<CustomDialog>() {

                        @Override
                        public void run(CustomDialog obj) {
                            // Giving up runs onCancel after the dismiss finishes, with no ad
                            // shown.
                            onCancel.run();
                        }

                    }).dismiss();
                }

            }), new Poi().toHCenter().top(dp(20)));
        }

    }

    /**
     * Supplied by the caller; exactly one of them runs per dismissal that follows a button press.
     */
    public Runnable onReward, onCancel;
    public AnswerActivity answerActivity;

    public AnswerFinishDialog(AnswerActivity answerActivity, Runnable onReward, Runnable onCancel) {
        super(answerActivity);
        this.answerActivity = answerActivity;
        this.onReward = onReward;
        this.onCancel = onCancel;
        // Built as non-cancelable and sliding in from the bottom, so it is closed through its own
        // buttons.
        cancelable(false).aniType(AniType.FROMBOTTOM);
        shadow(0.6f).contentView(new FinishLayout(context), new Pos(Pos.MATCH, Pos.CONTENT).toCenter());
    }

}

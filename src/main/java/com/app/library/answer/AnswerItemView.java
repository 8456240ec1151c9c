/*
 * Renders one answer option of an AnswerPage and handles picking it. Each view joins the page's
 * answerList so a pick can lock all options. A page whose saved selectAnswer is non-zero is shown
 * with its mark and gets no click handler. Otherwise a click locks every option and marks this
 * one. A correct pick then posts the answer, and a confirmed response triggers the page's
 * onSelect, the gold animation, sound, and a toast when the streak completes. A wrong pick opens
 * AnswerFinishDialog, and either choice there ends in loadNext.
 */
package com.app.library.answer;

import android.support.attach.Call;
import android.support.custom.ext;
import android.support.tool.Json;
import android.support.tool.MediaPlayer;
import android.support.ui.CustomDialog;
import android.support.ui.ImageView;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.support.ui.TextView;
import android.view.View;

import com.app.library.R;
import com.app.library.base.GoldToast;
import com.app.library.base.Http;
import com.app.library.base.HttpBack;

public class AnswerItemView extends AnswerButton {

    public AnswerPage answerPage;
    public AnswerActivity answerActivity;
    public Json item;
    public ImageView ok;

    public AnswerItemView(AnswerPage answerPage, Json item) {
        super(answerPage.context);
        this.answerPage = answerPage;
        this.answerActivity = answerPage.answerActivity;
        // Registers before any click can happen, so the lock loop below sees every option on the
        // page.
        answerPage.answerList.add(this);
        this.item = item;
        main.add(new TextView(context).txt(this.item.s("answersOption") + " " + this.item.s("answersText")).maxLines(2), new Poi(Pos.MATCH, Pos.CONTENT, 1).margin(dp(40), 0, dp(40), 0).toVCenter());
        main.add(ok = new ImageView(context).padding(dp(2)).visible(View.INVISIBLE), new Poi(dp(30), dp(30)).toVCenter().right(dp(3)));

        // Restores the saved pick silently: lock is true, so no sound plays.
        if (answerPage.data.selectAnswer == this.item.i("answersId")) {
            update(true);
        }

        // A selectAnswer of 0 means nothing has been chosen on this page yet; only then do options
        // get a click handler.
        if (answerPage.data.selectAnswer == 0) {
            onClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Passing null clears each option's handler, so at most one pick per page.
                    // Through the override below, it also sets every front layer to its back
                    // layer's background.
                    for (AnswerItemView itemView : answerPage.answerList) {
                        itemView.onClick(null);
                    }

                    // Runs after the lock loop so this option's new colors are not overwritten by
                    // the loop.
                    update(false);

                    // Correctness is decided locally against rightAnswers before any request, and
                    // only correct picks are posted.
                    if (answerPage.data.rightAnswers == AnswerItemView.this.item.i("answersId")) {
                        new Http(AnswerItemView.this.context, "/app/questionAnswer/answer").post(new Json().put("questionId", answerPage.data.json.i("questionId")).put("answersId", AnswerItemView.this.item.i("answersId"))).
                                onEnd(new HttpBack() {

                                    @Override
                                    public void run(int code, String msg, Json obj) {
                                        // Both the server's data.ok and a registered onSelect are
                                        // needed before any reward effect runs.
                                        if (obj.j("data").b("ok") && answerPage.onSelect != null) {
                                            answerPage.onSelect.run(obj.j("data"));

                                            //答过 加载下一页
                                            answerActivity.showGoldAni();

                                            if (answerActivity.soundOpen) {
                                                MediaPlayer.playMusic(context, R.raw.answer_gold);
                                            }

                                            //如果是全对了的话 展示获得金币的提示
                                            if (answerActivity.layoutProgress.conNum + 1 == answerActivity.layoutProgress.needNum) {
                                                //全对了
                                                GoldToast goldToast = new GoldToast(AnswerItemView.this.context, answerActivity.layoutProgress.conGold, "金币 +");
                                                goldToast.show();
                                            }
                                        }
                                    }

                                }, (code, msg, obj) -> ext.show(AnswerItemView.this.context, msg)).startThread();
                    } else {
                        //展示答错了的页面
                        new AnswerFinishDialog(answerActivity, new Runnable() {

                            @Override
                            public void run() {//存活
                                ext.error("复活了");
                                answerActivity.pageView.loadNext();
                            }

                        }, new Runnable() {

                            @Override
                            public void run() {//终止
                                // the next question is taken once the streak has ended, so it shows the reset streak
                                new Http(context, "/app/questionAnswer/answer").post(new Json().put("questionId", 0).put("answersId", 0))
                                        .onEnd((code, msg, obj) -> answerActivity.pageView.loadNext(), (code, msg, obj) -> answerActivity.pageView.loadNext()).startThread();
                            }

                        }).onDismissFinish(new Call<CustomDialog>() {

                            @Override
                            public void run(CustomDialog obj) {
                            }

                        }).show();
                    }

                }

            });
        }
    }

    public AnswerButton update(boolean lock) {
        // Color and icon depend on whether this option is the right answer, not on whether it was
        // clicked; a wrong pick gets the other color and the error icon.
        super.update(item.i("answersId") == answerPage.data.rightAnswers ? -3937793 : -15421);
        ok.res(item.i("answersId") == answerPage.data.rightAnswers ? R.mipmap.icon_answer_success : R.mipmap.icon_answer_error).visible(View.VISIBLE);

        // Saving the pick lets a rebuilt page restore it and keeps its options non-clickable.
        answerPage.data.selectAnswer = item.i("answersId");

        // Sound plays only for live clicks; restored picks pass lock true.
        if (!lock && answerActivity.soundOpen) {
            MediaPlayer.playMusic(context, item.i("answersId") == answerPage.data.rightAnswers ? R.raw.answer_ok : R.raw.answer_error);
        }

        return this;
    }

    @Override
    public RelativeLayout onClick(View.OnClickListener go) {
        // A null handler signals locking, so the front layer takes the back layer's background
        // before the handler is cleared.
        if (go == null) {
            front.back(back.getBackground());
        }
        return super.onClick(go);
    }

}

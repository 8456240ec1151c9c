/*
 * Shows the streak reward banner: a line telling how many more correct answers earn how many
 * coins, and a bar filled to conNum/needNum. update stores the three counts, rebuilds the text
 * with its number highlighted, and animates the inner ProgressView from its previous fraction to
 * the new one. The bar's pixel width is based on the ProgressView width captured once at its first
 * layout. The status button beside them is created hidden.
 */
package com.app.library.answer;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.attach.Call;
import android.support.custom.Res;
import android.support.tool.Color;
import android.support.ui.AniValue;
import android.support.ui.LinearLayout;
import android.support.ui.Panel;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.support.ui.Style;
import android.support.ui.TextView;
import android.view.ViewTreeObserver;

public class AnswerProgress extends LinearLayout {
    public AnswerActivity answerActivity;
    public LinearLayout layout;
    public TextView text;
    public ProgressView progressView;
    public AnswerButton answerButton;

    public int conNum, needNum, conGold;

    public AnswerProgress(AnswerActivity answerActivity) {
        super(answerActivity);
        this.answerActivity = answerActivity;

        padding(dp(15));
        back(new Style(GradientDrawable.Orientation.BL_TR, new int[]{0xFFFFF5BE, 0xFFD4F0FF}).radius(dp(10)).stroke(dp(2.5f), Color.BLACK));

        add(layout = new LinearLayout(context).vertical(), new Poi(Pos.MATCH, Pos.CONTENT, 1f).toVCenter());
        layout.add(text = new TextView(context).color(Color.BLACK).singleLine(true), new Poi(Pos.MATCH, Pos.CONTENT).bottom(dp(10)));
        layout.add(progressView = new ProgressView(context), new Poi(Pos.MATCH, dp(12)));

        add(answerButton = new AnswerButton(context).txt("未完成", null), new Poi(dp(100), dp(36)).toVCenter().left(dp(10)));
        answerButton.visible(GONE);
    }

    public void update(int conNum, int needNum, int conGold) {
        this.conNum = conNum;
        this.needNum = needNum;
        this.conGold = conGold;
        // count is the index where the highlighted number starts: "连续答对 " is 5 characters and "再答对
        // " is 4. The span covers two characters, so for needNum 10 and conNum 3 the text "再答对 7
        // 题…" colours "7 " at indices 4 to 6.
        int count = ((conNum == 0) ? 5 : 4);
        text.txt(((conNum == 0) ? ("连续答对 " + needNum) : ("再答对 " + (needNum - conNum)))
                + " 题，领" + conGold + "金币")
                .spanColorSize(Res.DeepRed, 1.5f, count, count + 2);
        // needNum * 1.0f forces float division, e.g. 3 / 10.0 = 0.3; a needNum of 0 gives NaN or
        // Infinity here rather than an exception.
        progressView.update(conNum / (needNum * 1.0f));
    }

    private class ProgressView extends RelativeLayout {
        public Panel bar;
        /**
         * Full width in pixels, padding included, captured at first layout; it stays 0 until then,
         * so updates before layout leave the bar at zero width.
         */
        public int outWidth = 0;
        private float progressValue = 0;

        public ProgressView(Context context) {
            super(context);
            back(new Style(Color.BLACK).radius(dp(20))).padding(dp(2.5f));
            add(bar = new Panel(context).back(
                    new Style(GradientDrawable.Orientation.BL_TR, new int[]{0xFFF6DD55, 0xFFFFD72F}).radius(dp(20))
            ), new Pos(0, Pos.MATCH));
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    outWidth = getWidth();
                    // Removing the listener after the first call means later resizes do not change
                    // outWidth.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        /**
         * Animates over 500ms from the last requested value; with outWidth 600, a value of 0.3
         * ends with a 180px bar. progressValue is set at once, so a call made mid-animation starts
         * from the previous target, not from the width currently drawn.
         */
        public void update(float value) {
            new AniValue(new float[]{progressValue, value})
                    .time(500)
                    .onFloat(new Call<Float>() {
                        @Override
                        public void run(Float value) {
                            bar.pos(new Pos((int) (value * outWidth), Pos.MATCH));
                        }
                    }).start();
            progressValue = value;
        }
    }
}

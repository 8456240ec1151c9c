/*
 * Runs the full-screen quiz. It stacks a tool bar, a top image, a progress bar and a pager of
 * answer pages over a background image. The pager starts with one page and appends another through
 * loadNext. That happens after a correct answer, once user info has been reloaded, and after the
 * revive or give-up choice in AnswerItemView. Background music follows the pause and resume
 * callbacks. A self-rescheduling timer shows interstitial ads. On destroy the timer and music stop
 * and an answer with question and answer ids of 0 is posted.
 */
package com.app.library.answer;

import android.content.Context;
import android.os.Bundle;
import android.support.attach.Call;
import android.support.attach.CallArrayListView;
import android.support.custom.ext;
import android.support.jar.LottieImageView;
import android.support.tool.Activity;
import android.support.tool.ArrayList;
import android.support.tool.Image;
import android.support.tool.Json;
import android.support.tool.MediaPlayer;
import android.support.tool.Timer;
import android.support.ui.ImageView;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.support.ui.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.app.library.R;
import com.app.library.base.ADInsertScreenType;
import com.app.library.base.AppConfig;
import com.app.library.base.Func;
import com.app.library.base.Http;

public class AnswerActivity extends Activity {

    /**
     * Pager of question pages; each page view is rebuilt from its AnswerPageData and told its
     * index and the current page count.
     */
    public class PageView extends ViewPager<AnswerPageData> {

        public PageView(Context context) {
            super(context);
            onGetView(new CallArrayListView<AnswerPageData>() {

                @Override
                public View run(int position, ArrayList<AnswerPageData> list, ViewGroup parent) {
                    // Every page gets the same onAnswerOk callback, so a correct answer on any
                    // page advances the pager.
                    return new AnswerPage(AnswerActivity.this, list.get(position), position, list.size()).onSelect(onAnswerOk);
                }

            });
            // The pager starts with a single page; later pages are only appended by loadNext.
            setContent(new ArrayList<AnswerPageData>().a(new AnswerPageData(AnswerActivity.this)));
        }

        /**
         * 加载下一题
         */
        public void loadNext() {
            ext.error("加载下一题");
            // modify refreshes the pager after the data list has grown, so the new page exists
            // before the selection moves to it.
            list.add(new AnswerPageData(AnswerActivity.this));
            modify();
            if (getCurrentItem() < list.size()) {
                //没有选中最后一页
                new android.support.tool.Thread().delay(500).onEnd(context, new Runnable() {

                    @Override
                    public void run() {
                        select(getCurrentItem() + 1, true);
                    }

                }).start();
            }
        }

        /**
         * Receives the "data" object of a correct-answer response and reloads user info first.
         * Only then does it append the next page and refresh the tool bar, so the tool bar shows
         * the reloaded values.
         */
        public Call<Json> onAnswerOk = new Call<Json>() {

            @Override
            public void run(Json obj) {
                ext.error("答对了:" + obj);
                Func.loadUserInfo(context, new Runnable() {

                    @Override
                    public void run() {
                        loadNext();
                        answerToolLayout.update();
                    }

                });
            }

        };

    }

    public PageView pageView;
    /**
     * Checked before every sound in this screen and in AnswerItemView; starts true.
     */
    public boolean soundOpen = true;
    public LinearLayout layoutRoot;
    public AnswerToolLayout answerToolLayout;
    public ImageView imageTop;
    public AnswerProgress layoutProgress;
    public RelativeLayout layoutBack;
    public MediaPlayer mediaPlayer;
    /**
     * Kept so onDestroy can cancel the pending ad.
     */
    public Timer adTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        setContentView(layoutBack = new RelativeLayout(context));

        layoutBack.add(layoutRoot = new LinearLayout(context).vertical(), new Pos(Pos.MATCH, Pos.MATCH));
        layoutRoot.back(new Image(context, R.mipmap.img_answer_back).toDrawable());

        // The top margin equals the status bar height because the screen is full-screen and
        // content would otherwise sit under it.
        layoutRoot.add(answerToolLayout = new AnswerToolLayout(this), new Poi(Pos.MATCH, Pos.CONTENT).top(getStatusBarHeight()));
        layoutRoot.add(imageTop = new ImageView(context).res(R.mipmap.img_answer_top), new Poi(Pos.MATCH, dp(166)).margin(dp(15), 0, dp(15), 0));
        // The negative top margin of 3 dp pulls the progress bar up over the bottom edge of the
        // top image.
        layoutRoot.add(layoutProgress = new AnswerProgress(this), new Poi(Pos.MATCH, Pos.CONTENT).margin(dp(15), -dp(3), dp(15), 0));
        layoutRoot.add(pageView = new PageView(context), new Poi(Pos.MATCH, Pos.MATCH));

        // Created even when sound is off, so the lifecycle methods below always have a player to
        // pause or start.
        mediaPlayer = new MediaPlayer();

        if (soundOpen) {//播放背景声音
            MediaPlayer.playMusic(mediaPlayer, context, R.raw.answer_back);
        }

        createAdTimer();
    }

    private boolean firstTime = true;
    private boolean destroyed;

    public void createAdTimer() {
        // Once the activity is destroyed no new timer is made. Without this check, the ad callback
        // or the paused branch would keep rescheduling.
        if (destroyed) return;
        long adTimerDelay;
        if (firstTime) {
            // The first delay is between 10000 and 20000 ms; with Math.random() = 0.5 it is 15000
            // ms. Later delays are 120000 to 180000 ms, so 0.5 gives 150000 ms.
            adTimerDelay = (long) (Math.random() * 10000 + 10000);
        } else {
            adTimerDelay = (long) (Math.random() * 60000 + 120000);
        }
        firstTime = false;
        ext.log("adTimerDelay=" + adTimerDelay);
        //首次10~20秒后、之后每120~180秒加载一次插屏广告
        adTimer = new Timer().once(adTimerDelay, timer -> {
            // While paused no ad is shown and the timer is simply restarted, now with the longer
            // range because firstTime is already false.
            if (!isPause()) {
                // createAdTimer is passed as the completion callback, so the next delay starts
                // only after this ad is handled.
                AppConfig.get().onInsertScreenAd(AnswerActivity.this, ADInsertScreenType.ANSWER, () -> createAdTimer());
            } else {
                createAdTimer();
            }
        });
    }

    private LottieImageView aniView;

    public void showGoldAni() {
        //展示答题的动画
        layoutBack.add(aniView = new LottieImageView(context).res("ani_gold.json").count(0).play().onEnd(new Call<LottieImageView>() {

            @Override
            public void run(LottieImageView obj) {
                layoutBack.removeView(obj);
                if (AnswerActivity.this.aniView == obj) {
                    aniView = null;
                }
            }

        }), new Pos(dp(300), dp(300)).left(dp(80)).top(getStatusBarHeight() - dp(20)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set right after super so any later timer callback sees the flag and stops rescheduling.
        destroyed = true;
        //停止播放背景音乐
        if (mediaPlayer != null)
            mediaPlayer.stop();
        if (adTimer != null)
            adTimer.cancel();

        // Posts the same zero-id answer that the give-up path in AnswerItemView sends, on a
        // background thread, without waiting for the result.
        new Http(context, "/app/questionAnswer/answer").post(new Json().put("questionId", 0).put("answersId", 0)).startThread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

}

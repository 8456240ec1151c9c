/*
 * Top toolbar of the quiz screen, laid out left to right: back arrow, gold-coin counter, flexible
 * spacer, rules button and sound toggle. The back arrow calls the activity's onBackPressed, and
 * the rules button opens a new AnswerRuleDialog on each tap. The sound toggle flips the activity's
 * soundOpen flag, swaps its icon, and either starts looping background music or stops it through
 * the activity's shared MediaPlayer. update animates the coin counter from the number currently
 * shown to User.get().goldCoin, and the counter takes its first value from that same field when
 * built.
 */
package com.app.library.answer;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.attach.Call;
import android.support.tool.Color;
import android.support.ui.AniValue;
import android.support.ui.Icon;
import android.support.ui.ImageView;
import android.support.ui.LinearLayout;
import android.support.ui.Panel;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Style;
import android.support.ui.TextView;
import android.view.View;

import com.app.library.R;
import com.app.library.user.User;

class AnswerToolLayout extends LinearLayout {
    public AnswerActivity answerActivity;
    public ImageView sound;
    public ValueView valueView;

    public AnswerToolLayout(AnswerActivity answerActivity) {
        super(answerActivity);
        this.answerActivity = answerActivity;
        // The 5dp top and 15dp right padding keeps the row clear of the screen edge; the left side
        // gets no padding.
        padding(0, dp(5), dp(15), 0);
        add(new ImageView(context)
                        .res(new Icon.Back(context, Color.BLACK, dp(2.5f)))
                        .padding(dp(13))
                        .onClick(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                answerActivity.onBackPressed();
                            }
                        }),
                new Poi(dp(50), dp(50)).right(dp(5)));
        add(valueView = new ValueView(context), new Poi().toVCenter());
        // This zero-width panel with weight 1 takes all spare width, which pushes the rules button
        // and the sound toggle to the right edge.
        add(new Panel(context), new Poi(Pos.MATCH, 1, 1f));
        add(
                new TextView(context).txt("!规则").paintFakeBold()
                        .padding(dp(10), dp(5), dp(10), dp(5))
                        .back(new Style(Color.WHITE).radius(dp(20)).stroke(dp(2.5f), Color.BLACK))
                        .onClick(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AnswerRuleDialog(answerActivity).show();
                            }
                        }),
                new Poi().toVCenter());
        // The icon starts as the open one. Each tap flips the flag first, then chooses both the
        // icon and the action from the new value.
        add(
                sound = new ImageView(context).res(R.mipmap.icon_answer_sound_open).onClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answerActivity.soundOpen = !answerActivity.soundOpen;
                        sound.res(answerActivity.soundOpen ? R.mipmap.icon_answer_sound_open : R.mipmap.icon_answer_sound_close);
                        if (answerActivity.soundOpen) {
                            // The completion listener rewinds to 0 and restarts, so the background
                            // track loops until the toggle stops it.
                            android.support.tool.MediaPlayer.playMusic(answerActivity.mediaPlayer, context, R.raw.answer_back, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.seekTo(0);
                                    mp.start();
                                }
                            }, 1f);
                        } else {
                            answerActivity.mediaPlayer.stop();
                        }
                    }
                }),
                new Poi(dp(30), dp(30)).toVCenter().left(dp(10)));
    }

    /**
     * The start value is parsed from the text on screen, so textGold must hold only digits. A call
     * made during a running animation starts from the number shown at that moment. Going from 120
     * to 150, the counter steps through the ints in between over 1000ms.
     */
    public void update() {
        new AniValue(
                new int[]{
                        Integer.parseInt(valueView.textGold.getString()),
                        User.get().goldCoin})
                .time(1000)
                .onInt(new Call<Integer>() {
                    @Override
                    public void run(Integer value) {
                        valueView.textGold.txt(String.valueOf(value));
                    }
                })
                .start();
    }

    /**
     * Coin icon next to a vertical pair of labels: the count, and a "去兑换>>" label that is built
     * but kept GONE.
     */
    private class ValueView extends LinearLayout {
        public TextView textGold;
        public LinearLayout layout;

        public ValueView(Context context) {
            super(context);
            back(new Style(Color.WHITE).radius(dp(30)).stroke(dp(2.5f), Color.BLACK));
            add(new ImageView(context).res(R.mipmap.icon_answer_gold).padding(dp(5)), new Poi(dp(30), dp(30)));
            add(layout = new LinearLayout(context).vertical().padding(dp(5), 0, dp(15), 0), new Poi().toVCenter());
            // The first value is the goldCoin read at construction, which is the number the first
            // update animates from.
            layout.add(textGold = new TextView(context).txt(String.valueOf(User.get().goldCoin)).color(Color.BLACK).size(sp(16)).paintFakeBold(), new Poi().toHCenter());
            layout.add(new TextView(context).txt("去兑换>>").size(sp(10)).visible(GONE), new Poi().toHCenter());
        }
    }
}

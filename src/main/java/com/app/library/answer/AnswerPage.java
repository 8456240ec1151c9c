/*
 * Builds one quiz question card: a white rounded panel inside a loading wrapper that, once the
 * question data is available, is filled with a question-number badge, the question text, a dotted
 * divider and a scrolling list of answer rows. The constructor fills the card at once when the
 * data object already reports it has finished loading. Otherwise it starts the loading view, asks
 * the data object to load and fills the card from the callback, which AnswerPageData posts to the
 * UI thread. Each answer row is built with a reference to this page, whose onSelect callback is
 * set through a chained setter.
 */
package com.app.library.answer;

import android.support.attach.Call;
import android.support.custom.ScrollBox;
import android.support.tool.ArrayList;
import android.support.tool.Color;
import android.support.tool.Json;
import android.support.ui.LinearLayout;
import android.support.ui.LoadingLayout;
import android.support.ui.Panel;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.support.ui.Style;
import android.support.ui.TextView;
import android.view.View;

import com.app.library.base.DottedLine;

public class AnswerPage extends RelativeLayout {
    public AnswerActivity answerActivity;
    public AnswerPageData data;
    public LoadingLayout loading;
    public LinearLayout layout;
    public ScrollBox box;
    public ArrayList<AnswerItemView> answerList = new ArrayList<>();
    public Call<Json> onSelect;

    /**
     * position is zero-based and shown as position + 1, so position 2 gives the badge text "第 3
     * 题".
     */
    public AnswerPage(final AnswerActivity answerActivity, AnswerPageData data, final int position, int total) {
        super(answerActivity);
        this.data = data;
        this.answerActivity = answerActivity;

        padding(dp(15), dp(20), dp(15), dp(20))
                .add(loading = new LoadingLayout(context).setContent(layout = new LinearLayout(context).vertical()), new Pos(Pos.MATCH, Pos.CONTENT));
        layout.back(new Style(Color.WHITE).radius(dp(10)).stroke(dp(2.5f), Color.BLACK));

        // Data already loaded (for example when the page is built again for the same question)
        // skips the loading view; otherwise the content is added only when AnswerPageData.load
        // hands back its JSON.
        if (data.isLoadFinish) {
            loadContentView(position);
        } else {
            loading.start(new Call<View>() {
                @Override
                public void run(View view) {
                    data.load(new Call<Json>() {
                        @Override
                        public void run(Json json) {
                            loadContentView(position);
                        }
                    });
                }
            });
        }
    }

    /**
     * Reads questionText and answersList from data.json, so it must run only after loading has
     * finished; a second call would add another copy of every view to layout.
     */
    public void loadContentView(int position) {
        // A top of -40dp lifts the black pill badge upward over the card's top edge, and toHCenter
        // keeps it centred horizontally.
        layout.add(
                new TextView(context).txt("第 " + (position + 1) + " 题").padding(dp(40), dp(42), dp(40), dp(2)).color(Color.WHITE)
                        .back(new Style(Color.BLACK).radius(dp(40))),
                new Poi().top(-dp(40)).toHCenter());
        layout.add(
                new TextView(context).txt(data.json.s("questionText")).size(sp(18)).paintFakeBold(),
                new Poi().toHCenter().margin(dp(15), dp(20), dp(15), dp(20)));
        layout.add(
                new DottedLine(context, dp(1.5f), Color.BLACK, dp(3), dp(1)),
                new Poi(Pos.MATCH, dp(1.5f)).margin(dp(20), 0, dp(20), 0));
        // The scroll box fills the rest of the card, so long answer lists scroll instead of
        // stretching the card.
        layout.add(box = new ScrollBox(context), new Poi(Pos.MATCH, Pos.MATCH));
        // This empty 10dp panel gives space above the first answer row.
        box.add(new Panel(context), new Poi(Pos.MATCH, dp(10)));
        // One AnswerItemView per answersList entry, in list order, each 50dp tall with 8dp
        // vertical margins.
        for (Json json : data.json.getJsonList("answersList")) {
            box.add(
                    new AnswerItemView(this, json),
                    new Poi(Pos.MATCH, dp(50)).margin(dp(15), dp(8), dp(15), dp(8)));
        }
    }

    /**
     * Returns this so the callback can be set in the same expression that creates the page.
     */
    public AnswerPage onSelect(Call<Json> onSelect) {
        this.onSelect = onSelect;
        return this;
    }
}

/*
 * Modal dialog that slides up from the bottom and shows the quiz rules read from the asset
 * rule_answer.txt. RuleLayout stacks a rules card, a "我知道了" button and a round close icon. The
 * button and the icon both dismiss the dialog, which is made non-cancelable when it is built. The
 * card draws a grey panel offset behind a white one to give a hard drop shadow under a title and
 * the rule text.
 */
package com.app.library.answer;

import android.app.Activity;
import android.content.Context;
import android.support.attach.AniType;
import android.support.tool.Bytes;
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

public class AnswerRuleDialog extends CustomDialog {
    public AnswerRuleDialog(Activity activity) {
        super(activity);
        // With cancelable(false), closing is left to the button and the close icon.
        cancelable(false).aniType(AniType.FROMBOTTOM);
        shadow(0.6f)
                .contentView(
                        new RuleLayout(context),
                        new Pos(Pos.MATCH, Pos.CONTENT).toCenter());
    }

    private class RuleLayout extends LinearLayout {
        public RuleLayout(Context context) {
            super(context);
            vertical().padding(dp(30));

            // The asset is read synchronously while the dialog is being built, on whatever thread
            // constructs it.
            add(
                    new MainLayout(context, new Bytes().fromAssets(context, "rule_answer.txt").toString()),
                    new Poi(Pos.MATCH, Pos.CONTENT));

            add(
                    new ButtonLayout(context, "我知道了"),
                    new Poi(Pos.MATCH, dp(50)).top(dp(20)));

            // The close icon sits 20dp below the button, centred, and dismisses the same way the
            // button does.
            add(
                    new ImageView(context).res(R.mipmap.icon_close).padding(dp(3)).onClick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnswerRuleDialog.this.dismiss();
                        }
                    }),
                    new Poi(dp(30), dp(30)).toHCenter().top(dp(20)));
        }

        private class MainLayout extends RelativeLayout {
            public RelativeLayout main;

            public MainLayout(Context context, String ruleValue) {
                super(context);

                // main has a fixed 410dp height 40dp below the top, so the card does not grow with
                // the length of the rule text.
                add(
                        main = new RelativeLayout(context),
                        new Pos(Pos.MATCH, dp(410)).top(dp(40)));

                // The grey panel is inset 5dp at left and top and the white one 5dp at right and
                // bottom, so grey shows only along the bottom-right edge. The white panel must be
                // added second to draw above it.
                main.add(
                        new Panel(context).back(new Style(0xFFC5CAD5).radius(dp(10)).stroke(dp(2.5f), Color.BLACK)),
                        new Pos(Pos.MATCH, Pos.MATCH).margin(dp(5), dp(5), 0, 0));
                main.add(
                        new Panel(context).back(new Style(Color.WHITE).radius(dp(10)).stroke(dp(2.5f), Color.BLACK)),
                        new Pos(Pos.MATCH, Pos.MATCH).margin(0, 0, dp(5), dp(5)));

                main.add(
                        new TextView(context).txt("答题规则").size(sp(18)).paintFakeBold(),
                        new Pos().toHCenter().top(dp(10)));

                // The rule text starts 30dp down, below the title placed at 10dp, with 1.5x line
                // spacing.
                main.add(
                        new TextView(context).txt(ruleValue).padding(dp(15)).lineSpacing(0, 1.5f),
                        new Pos().toHCenter().top(dp(30)));
            }
        }

        private class ButtonLayout extends ImageTextView {
            public ButtonLayout(Context context, String text) {
                // RuleLayout.this is used because the explicit super call cannot use this
                // instance's own methods before construction.
                super(context, text, RuleLayout.this.dp(24), Position.LEFT);
                // paintFakeBold is applied to the inner text view, reached through the text field
                // at the end of the chain.
                iconPadding(dp(2)).textSize(sp(16)).textColor(Color.BLACK).text.paintFakeBold();
                // The pressed state uses Color.PRESS over a light-blue rounded card with the same
                // 2.5dp black stroke as the other cards.
                back(new StyleRipple(
                        Color.PRESS,
                        new Style(0xFFC3E9FF).radius(dp(10)).stroke(dp(2.5f), Color.BLACK),
                        null)
                ).onClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnswerRuleDialog.this.dismiss();
                    }
                });
            }
        }
    }
}

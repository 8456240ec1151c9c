/*
 * Lets the user edit the captions' text one row at a time. Typing writes straight into each
 * WordInfoExt. Add, delete, clear and restore go through the host listener and keep the rows in
 * step. Confirming, and also pressing back, call onClickSure.
 */
package com.pelvovik.demo.text.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.Utils;

/**
 * 字幕列表: the captions' texts to edit, delete or add (at the playhead); clear, restore the first
 * version, or apply (also on back).
 */
public class SubtitleListFragment extends PanelFragment {

    public interface OnSubtitleListListener {
        float getCurrentPosition();

        float getDuration();

        float getPreviewAsp();

        void onDeleteWord(TextNode node);

        void onClearWord();

        void restore();

        java.util.ArrayList<WordInfoExt> getWordList();

        TextNode getNewWord(int time);

        void onClickSure();
    }

    private OnSubtitleListListener mListener;
    private LinearLayout mLines;

    public static SubtitleListFragment newInstance() {
        return new SubtitleListFragment();
    }

    public void setListener(OnSubtitleListListener listener) {
        mListener = listener;
    }

    @Override
    protected void build(LinearLayout root) {
        LinearLayout tools = row(root);
        // Converts the playhead from seconds to milliseconds. The host makes a new caption at that
        // time, and its row is appended at the bottom.
        chip(tools, getString(R.string.vemultitrack_text_anim_add), v -> line(mListener.getNewWord(Utils.s2ms(mListener.getCurrentPosition())).getWordExt()));
        chip(tools, getString(R.string.vemultitrack_text_anim_clear), v -> {
            mListener.onClearWord();
            mLines.removeAllViews();
        });
        chip(tools, getString(R.string.reset), v -> {
            // Restores, then confirms at once, because the rows shown no longer match the host's
            // words.
            mListener.restore();
            mListener.onClickSure();
        });
        chip(tools, getString(R.string.sure), v -> mListener.onClickSure());
        mLines = new LinearLayout(getContext());
        mLines.setOrientation(LinearLayout.VERTICAL);
        root.addView(mLines);
        // One row for each word, in the order the host's list gives them.
        for (WordInfoExt word : mListener.getWordList()) {
            line(word);
        }
    }

    private void line(WordInfoExt word) {
        LinearLayout row = row(mLines);
        EditText text = new EditText(getContext());
        text.setText(word.getText());
        text.setTextColor(0xFFFFFFFF);
        // Width 0 with weight 1 and wrap-content height, so the text fills the row beside the
        // delete chip.
        text.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits change the shared word object directly. No separate save step is needed.
                word.setText(s.toString());
            }
        });
        row.addView(text);
        chip(row, getString(R.string.vemultitrack_text_anim_delete), v -> {
            // Converts the word's milliseconds into a node's seconds, for example 1500 to 1.5, and
            // ties the node to the word so the host can find it.
            TextNode node = new TextNode(word.getStart() / 1000f, word.getEnd() / 1000f, word.getText());
            node.setWord(word);
            mListener.onDeleteWord(node);
            mLines.removeView(row);
        });
    }

    @Override
    public int onBackPressed() {
        // Back applies the edits the same way the confirm chip does.
        mListener.onClickSure();
        return -1;
    }
}

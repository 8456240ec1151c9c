/*
 * Shows a centered popup that lists the given tags in a RecyclerView through SelectTagAdapter. On
 * confirm, it collects the checked tags into a comma-separated id string and a matching name
 * string and passes both to OnDismissPop.ok; cancel calls OnDismissPop.cancel. The listener must
 * be set through setDismissPop before either button is tapped, and the popup does not dismiss
 * itself here.
 */
package com.zenrolin.jianying.weight;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.CenterPopupView;
import com.zenrolin.jianying.R;
import com.zenrolin.jianying.adapter.SelectTagAdapter;
import com.zenrolin.mycommon.model.TagListModel;

import java.util.List;

public class SelectTagPopup extends CenterPopupView {
    private TextView tvCancel, tvYes;
    private RecyclerView tagRy;
    OnDismissPop dismissPop;
    private StringBuilder tagIdBuilder = new StringBuilder();
    private StringBuilder tagNameBuilder = new StringBuilder();
    private List<TagListModel> mList;
    private SelectTagAdapter adapter;

    public SelectTagPopup(Context context, List<TagListModel> tagList) {
        super(context);
        this.mList = tagList;
        adapter = new SelectTagAdapter(context, mList);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        tvYes = findViewById(R.id.tvYes);
        tvCancel = findViewById(R.id.tvCancel);
        tagRy = findViewById(R.id.tagRy);

        tvYes.setOnClickListener(view -> {
            // Walks the adapter's items in order and appends each checked id and name followed by
            // a comma. For example, checked ids 3 and 7 build "3,7," until the trailing comma is
            // removed below.
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (adapter.getData().get(i).isCheck()) {
                    tagIdBuilder.append(adapter.getData().get(i).getId());
                    tagNameBuilder.append(adapter.getData().get(i).getName());
                    tagIdBuilder.append(",");
                    tagNameBuilder.append(",");
                }
            }
            // strip the trailing separator, if any tag was checked
            if (tagIdBuilder.length() > 0) {
                tagIdBuilder.deleteCharAt(tagIdBuilder.lastIndexOf(","));
                tagNameBuilder.deleteCharAt(tagNameBuilder.lastIndexOf(","));
            }
            // With nothing checked, both strings passed here are empty.
            dismissPop.ok(tagIdBuilder.toString(), tagNameBuilder.toString());
            // The builders are replaced after each confirm, so a second tap starts from empty
            // instead of appending to the previous result.
            tagIdBuilder = new StringBuilder();
            tagNameBuilder = new StringBuilder();
        });
        tvCancel.setOnClickListener(view -> dismissPop.cancel());

        tagRy.setAdapter(adapter);


    }


    public void setDismissPop(OnDismissPop dismissPop) {
        this.dismissPop = dismissPop;
    }

    public interface OnDismissPop {
        void ok(String tagId, String tagNames);

        void cancel();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_tag_layout;
    }
}

/*
 * Wires the search box's IME search action to a catalogue query and shows the results in a
 * two-column grid added to the callback's container. Each search recycles the previous SortModel
 * and asks for the text's first page. The returned page numbers and the text are kept so that the
 * pager opened by a tap can continue the same search. reset clears the box, the text and the
 * results, but keeps the page numbers.
 */
package com.pelvovik.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.utils.InputUtls;
import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.TemplateDetailActivity;
import com.pelvovik.adapter.TemplateListAdapter;
import com.pelvovik.listener.SearchCallback;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ClearEditText;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板搜索: the search box's text (search key) asks the catalogue for templates whose names hold
 * it; the results fill the screen's container as a grid, and a tap opens them in a template pager
 * of their own (the editor's request, so its result passes through).
 */
public class SearchHelper {
    private static final int REQUEST_EDIT = 301;
    private final ClearEditText mEditText;
    private final Activity mActivity;
    private final String mDataUrl;
    private final boolean mIsBook;
    private final SearchCallback mCallback;
    private final TemplateListAdapter mAdapter;
    private SortModel mSortModel;
    private String mText;
    private int mCurrentPage, mLastPage;

    public SearchHelper(ClearEditText editText, Activity activity, String dataUrl, boolean isBook, boolean showResult,
                        SearchCallback callback) {
        mEditText = editText;
        mActivity = activity;
        mDataUrl = dataUrl;
        mIsBook = isBook;
        mCallback = callback;
        mAdapter = new TemplateListAdapter(activity, Glide.with(activity));
        // The pager gets a copy of the adapter's list, so later changes to the adapter do not
        // alter it. It also gets the current page, the last page and the text so it can keep
        // paging, and REQUEST_EDIT as the request code.
        mAdapter.setOnItemClickListener((position, item) -> TemplateDetailActivity.newInstance(mActivity,
                new ArrayList<>(mAdapter.getList()), position, false, mCurrentPage, mLastPage, mText, null, mDataUrl,
                mIsBook, REQUEST_EDIT));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 2));
        list.setAdapter(mAdapter);
        ((ViewGroup) activity.findViewById(callback.getContainerViewId())).addView(list);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The text is trimmed first, so input of spaces alone counts as empty.
                search(v.getText().toString().trim());
                return true;
            }
            return false;
        });
    }

    /** Searches for the text; an empty text only asks for one. */
    public void search(String text) {
        if (TextUtils.isEmpty(text)) {
            Utils.autoToastNormal(mActivity, R.string.vemultitrack_search_empty);
            return;
        }
        mText = text;
        InputUtls.hideKeyboard(mEditText);
        mCallback.onSearch();
        if (mSortModel != null) {
            // The previous model is recycled before it is replaced, so only one model per helper
            // is kept.
            mSortModel.recycle();
        }
        mSortModel = new SortModel(mActivity, null, mDataUrl, "videoae", new SortModel.PageCallBack() {
            @Override
            public void onData(List list, String categoryId, int current_page, int last_page) {
                mCurrentPage = current_page;
                mLastPage = last_page;
                mAdapter.addAll((List<TemplateShowInfo>) list, -1);
                // An empty result tells the user that nothing matched.
                if (list.isEmpty()) {
                    Utils.autoToastNormal(mActivity, R.string.vemultitrack_tts_search_not_found);
                }
            }

            @Override
            public void onFailed(String msg) {
                Utils.autoToastNormal(mActivity, msg);
            }
        });
        // Book mode queries the books template API instead of the plain one.
        mSortModel.getTemplate(text, mIsBook ? "templateapi_books" : "templateapi", true, 1);
    }

    /** Clears the text and the results. */
    public void reset() {
        mEditText.setText("");
        mText = null;
        // Passing an empty list through addAll, the call that searches use to show results, clears
        // the grid.
        mAdapter.addAll(new ArrayList<>(), -1);
    }
}

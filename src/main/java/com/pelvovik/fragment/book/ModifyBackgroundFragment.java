/*
 * Lets the user pick a background image from categorised lists. Categories come from the SDK's
 * configured URLs and fill a horizontal sort strip. Each category gets one ListBackgroundFragment
 * page in a ViewPager2 that cannot be swiped, so the strip and the pager are kept in step by hand
 * in both directions. Picking an image reports a local file path through ClickListener. Completing
 * records the checked category and template, and they are restored whenever the fragment is shown
 * again. setClickListener must be called before any tap arrives, because clickListener is used
 * without a null check.
 */
package com.pelvovik.fragment.book;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.http.MD5;

import java.util.ArrayList;

public class ModifyBackgroundFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvComplete;
    private RecyclerView rvSort;
    private ViewPager2 mViewpager;
    private ImageView img_close;

    private TemplatePageAdapter mMyPagerAdapter;
    /**
     * Pages are stored in category order, so an index here equals a sort-strip position. The
     * adapter constructor appends to this list, and createFragment hands out these same instances.
     */
    private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
    private SortAdapter mSortAdapter;
    private ClickListener clickListener;
    /**
     * Page last passed to setCheck; on the next switch it is the "old" page whose onPause is
     * invoked.
     */
    private int mCurFragmentItem = 0;

    /**
     * 记录点击完成时选中的分类及模板
     */
    private int mTempSortIndex = 0;
    /**
     * Null when no pager exists yet or the saved index is out of range; it is applied again in
     * onHiddenChanged.
     */
    private TemplateShowInfo mTempInfo;
    public static ModifyBackgroundFragment newInstance() {
        ModifyBackgroundFragment fragment = new ModifyBackgroundFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        // init must run first because it creates mSortAdapter, which the initInfo callback fills.
        init();
        onListener();
        initInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.vemultitrack_book_fragment_modify_background;
    }


    private void init() {
        tvComplete = mRoot.findViewById(R.id.tv_complete);
        rvSort = mRoot.findViewById(R.id.rv_sort);
        mViewpager = mRoot.findViewById(R.id.viewpager);
        img_close = mRoot.findViewById(R.id.img_close);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        rvSort.setLayoutManager(manager);
        mSortAdapter = new SortAdapter(Glide.with(this), getContext());
        rvSort.setAdapter(mSortAdapter);
        mSortAdapter.setIdZero(false);
        // A category tap pages the pager and moves the pause/resume pair to the new page.
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, item) -> {
            setCheck(position);
        });


    }

    public void onListener() {
        tvComplete.setOnClickListener(this);
        img_close.setOnClickListener(this);

        // With swiping off, pages change only through setCheck. onPageSelected then keeps the
        // strip highlight aligned.
        mViewpager.setUserInputEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_complete){
            // Example: with 3 pages and checked category 2, mTempInfo becomes page 2's checked
            // template. A negative index, an index of 3 or more, or a missing pager gives null.
            mTempSortIndex = mSortAdapter.getChecked();
            mTempInfo = (mMyPagerAdapter != null && mTempSortIndex >= 0 && mTempSortIndex < mMyPagerAdapter.getItemCount())
                    ? mMyPagerAdapter.getChecked(mTempSortIndex) : null;
            clickListener.onComplete();
        }else if(v.getId() == R.id.img_close){
            clickListener.onClose();
        }
    }
    /**
     * 获取分类信息
     * Get category information
     */
    private void initInfo() {
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        String mResTypeUrl = uiConfiguration.mResTypeUrl;
        String stickerUrl = uiConfiguration.stickerUrl;
        // On success the categories are copied, loaded into the strip from position 0, and used to
        // build the pager. onFailed does nothing, so mMyPagerAdapter stays null and the null
        // checks elsewhere skip pager work.
        SortModel sortModel = new SortModel(getActivity(), mResTypeUrl, stickerUrl, "bg_books", new SortModel.SortCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> sortBeans) {
                ArrayList<ISortApi> list = new ArrayList<>();
                list.addAll(sortBeans);
                mSortAdapter.addAll(list, 0);

                mSortAdapter.notifyDataSetChanged();
                //初始化适配器
                //initial adapter
                initViewPager(list);
            }

            @Override
            public void onFailed(String code) {

            }
        });
        sortModel.getApiSort();
    }
    private void setCheck(int position) {
        // Only a real change of page triggers setCurrentItem, which avoids a redundant
        // onPageSelected.
        if (mViewpager.getCurrentItem() != position) {
            mViewpager.setCurrentItem(position, true);
        }
        //1、Receive fragment lifecycle
        if (mMyPagerAdapter != null)
            mMyPagerAdapter.setChecked(mCurFragmentItem, position);

        // 2、Assign a value to the currently selected Item, otherwise the above method will not work
        mCurFragmentItem = position;
    }

    private void initViewPager(ArrayList<ISortApi> sortBeans) {
        mMyPagerAdapter = new TemplatePageAdapter(getActivity(), sortBeans);
        mViewpager.setAdapter(mMyPagerAdapter);
        // The limit equals the category count, so every page stays created and the lists keep
        // their state. Math.max keeps it at least 1, because ViewPager2 rejects 0 even when there
        // are no categories.
        mViewpager.setOffscreenPageLimit(Math.max(1, sortBeans.size()));
        mCurFragmentItem = 0;
        // Mirrors the selected page back into the strip highlight and scroll position.
        mViewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                //重新设置位置
                mSortAdapter.setChecked(position);
                rvSort.scrollToPosition(position);
            }
        });
    }



    private class TemplatePageAdapter extends FragmentStateAdapter {
        public TemplatePageAdapter(@NonNull FragmentActivity fragmentActivity, ArrayList<ISortApi> sortBeans) {
            super(fragmentActivity);
            String effectUrl = SdkEntry.getSdkService().getUIConfig().mEffectUrl;
            for (ISortApi sort : sortBeans) {
                // Read before the add below, so it equals this page's own index in mFragmentList.
                final int sortIndex = mFragmentList.size();
                ListBackgroundFragment listBackgroundFragment = ListBackgroundFragment.newInstance(effectUrl, sort,0);
                // Picking an image clears the selection in every other page so only one category
                // shows a choice. The path is built from the MD5 of the item's file name and
                // passed on, and this category is highlighted in the strip.
                listBackgroundFragment.setClickListener((position,item) ->{
                    for(int i = 0; i < mFragmentList.size(); i++){
                        if(i != sortIndex){
                            Fragment fragment = mFragmentList.get(i);
                            if(fragment instanceof ListBackgroundFragment){
                                ((ListBackgroundFragment)fragment).setListRecovery();
                            }

                        }
                    }
                    String path = PathUtils.getBackgroundPath(MD5.getMD5(item.getFile()));
                    clickListener.onItemImage(path);
                    mSortAdapter.setChecked(sortIndex);
                });
                mFragmentList.add(listBackgroundFragment);
            }

        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the prebuilt page rather than a new instance, so the listener wired in the
            // constructor stays attached.
            return mFragmentList.get(position);
        }

        private void setChecked(int oldPosition, int position) {
            // Both indices must fall inside the page list; otherwise neither lifecycle call is
            // made.
            if (oldPosition >= 0 && oldPosition < mFragmentList.size() && position >= 0 && position < mFragmentList.size()) {
                Fragment oldFragment = mFragmentList.get(oldPosition);
                if (oldFragment != null)
                    oldFragment.onPause();
                Fragment curfragment = mFragmentList.get(position);
                if (curfragment != null) {
                    //执行刷新
                    curfragment.onResume();
                }
            }
        }

        private TemplateShowInfo getChecked(int sortPos) {
           // The cast holds because the constructor adds only ListBackgroundFragment pages.
           // onClick range-checks sortPos before calling.
           return ((ListBackgroundFragment)mFragmentList.get(sortPos)).getChecked();
        }

        private void setChecked(int sortPos, TemplateShowInfo info) {
            int size = mFragmentList.size();
            // Only the page at sortPos receives info and every other page receives null, so at
            // most one page shows a checked template.
            for(int i = 0; i < size; i++){
                if(sortPos == i){
                    ((ListBackgroundFragment)mFragmentList.get(sortPos)).setChecked(info);
                }else {
                    ((ListBackgroundFragment)mFragmentList.get(i)).setChecked(null);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mFragmentList.size();
        }
    }

    public void setClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface ClickListener{
        void onItemImage(String path);
        void onLocalImage();
        void onClose();
        void onComplete();
    }

    /**
     * 图片模板添加恢复
     * Picture template add resume
     */
    public void setListRecovery() {
        // Clears the selection state in every category page.
        for(int i = 0; i < mFragmentList.size(); i++){
            ((ListBackgroundFragment)mFragmentList.get(i)).setListRecovery();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {//Visible
            if(mMyPagerAdapter != null){
                // Posted so the pager has laid out before the page switch. The saved category is
                // selected again first, then its saved template is applied to that page. A
                // negative saved index instead resets every list.
                mViewpager.post(() -> {
                    setCheck(mTempSortIndex);
                    if(mTempSortIndex >= 0){
                        mMyPagerAdapter.setChecked(mTempSortIndex,mTempInfo);
                    }else {//没有选中分类
                        setListRecovery();
                    }

                });
            }

        }
    }
}

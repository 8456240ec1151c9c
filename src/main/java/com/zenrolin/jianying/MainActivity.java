/*
 * Hosts four tabs in a pager and routes each activity result to a handler chosen by request code.
 * FunctionHandler and then VeInstance fill that handler map once at creation. On first launch the
 * privacy flag in the package's shared preferences is unset, so a dialog asks: agreeing stores the
 * flag and starts the video SDKs, declining closes the screen. The drafts tab reloads its list
 * each time it is selected.
 */
package com.zenrolin.jianying;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.app.library.main.ExtendMainActivity;
import com.google.android.material.tabs.TabLayout;
import com.ve.library.DraftLayout;
import com.ve.library.FunctionHandler;
import com.ve.library.VeInstance;
import com.zenrolin.jianying.adapter.ViewPagerAdapter;
import com.zenrolin.jianying.find.ImageToolFragment;
import com.zenrolin.jianying.home.HomeFragment;
import com.zenrolin.jianying.tools.ToolFragment;
import com.zenrolin.jianying.weight.PrivacyDialog;

/**
 * 主页: the tab pager of the app (templates, video tools, drafts) and the rewards entry. The tools open the
 * album from here; its results are handed on by request code.
 */
public class MainActivity extends FragmentActivity {

    /**
     * AppImpl reads the same key, in the same preference file, at start-up to decide whether to
     * start the SDKs.
     */
    public static final String KEY_PRIVACY_AGREED = "privacy_agreed";

    public VeInstance veInstance;
    private final SparseArray<FunctionHandler.ActivityResultHandler> mResultHandlers = new SparseArray<>();

    /**
     * Titles and fragments are matched by index, and both hold four entries.
     */
    private final String[] titles = {"模板", "工具", "修图", "草稿"};
    private final Fragment[] fragments = {new HomeFragment(), ToolFragment.newInstance(), ImageToolFragment.newInstance(),
            new DraftFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // veInstance is set before super.onCreate, so it is ready before any fragment of this
        // activity builds its view.
        veInstance = new VeInstance(this);
        // FunctionHandler registers first, so any code that VeInstance also registers replaces its
        // entry in the SparseArray.
        new FunctionHandler().registerActivityResultHandler(mResultHandlers);
        veInstance.registerActivityResultHandler(mResultHandlers);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.main_pager);
        TabLayout tabs = findViewById(R.id.main_tabs);
        // Keeping every page alive stops the pager from destroying off-screen tabs and their
        // views.
        pager.setOffscreenPageLimit(fragments.length);
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        tabs.setupWithViewPager(pager);
        // Titles are set after setupWithViewPager, which rebuilds the tabs from the adapter.
        for (int i = 0; i < titles.length; i++) {
            tabs.getTabAt(i).setText(titles[i]);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (fragments[position] instanceof DraftFragment) {
                    // Searches the manager rather than using the array entry, since after
                    // recreation the manager holds restored instances, not the ones built here.
                    for (Fragment f : getSupportFragmentManager().getFragments()) {
                        if (f instanceof DraftFragment) {
                            ((DraftFragment) f).update();
                        }
                    }
                }
            }
        });
        // 福利: the rewards home
        findViewById(R.id.main_rewards).setOnClickListener(v -> startActivity(new Intent(this, ExtendMainActivity.class)));
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        if (!sp.getBoolean(KEY_PRIVACY_AGREED, false)) {
            showPrivacy(sp);
        }
    }

    /** The album's answers (and the tools'): handed on by request code. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes with no handler get null here and are ignored.
        FunctionHandler.ActivityResultHandler handler = mResultHandlers.get(requestCode);
        if (handler != null) {
            handler.onActivityResult(this, resultCode, data);
        }
    }

    /** 首次启动: the privacy notice; agreeing starts the video SDKs, disagreeing leaves the app */
    private void showPrivacy(SharedPreferences sp) {
        PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setDismissPop(new PrivacyDialog.OnDismissPop() {
            @Override
            public void ok() {
                // Stored before the SDKs start, so on later launches AppImpl starts them without
                // asking again.
                sp.edit().putBoolean(KEY_PRIVACY_AGREED, true).apply();
                AppImpl.getInstance().initVeSdk();
                dialog.dismiss();
            }

            @Override
            public void cancel() {
                // Declining closes this activity without storing anything, so the notice shows
                // again next time.
                finish();
            }
        });
        dialog.show();
    }

    /** 草稿: the drafts of the editor, read again each time the tab is shown. */
    public static class DraftFragment extends Fragment {
        private DraftLayout mDraftLayout;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast means this fragment must be hosted in MainActivity.
            mDraftLayout = new DraftLayout(((MainActivity) getActivity()).veInstance);
            return mDraftLayout;
        }

        void update() {
            // update can arrive before the view is built, while the layout is still null.
            if (mDraftLayout != null) {
                mDraftLayout.update();
            }
        }
    }
}

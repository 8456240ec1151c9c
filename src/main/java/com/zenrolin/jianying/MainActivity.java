package com.zenrolin.jianying;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.app.library.main.ExtendMainActivity;
import com.google.android.material.tabs.TabLayout;
import com.zenrolin.jianying.adapter.ViewPagerAdapter;
import com.zenrolin.jianying.weight.PrivacyDialog;

/**
 * 主页: the tab pager of the app
 */
public class MainActivity extends FragmentActivity {

    public static final String KEY_PRIVACY_AGREED = "privacy_agreed";

    private final String[] titles = {};
    private final Fragment[] fragments = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.main_pager);
        TabLayout tabs = findViewById(R.id.main_tabs);
        pager.setOffscreenPageLimit(fragments.length);
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        tabs.setupWithViewPager(pager);
        for (int i = 0; i < titles.length; i++) {
            tabs.getTabAt(i).setText(titles[i]);
        }
        // 福利: the rewards home
        findViewById(R.id.main_rewards).setOnClickListener(v -> startActivity(new Intent(this, ExtendMainActivity.class)));
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        if (!sp.getBoolean(KEY_PRIVACY_AGREED, false)) {
            showPrivacy(sp);
        }
    }

    /** 首次启动: the privacy notice; disagreeing leaves the app */
    private void showPrivacy(SharedPreferences sp) {
        PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setDismissPop(new PrivacyDialog.OnDismissPop() {
            @Override
            public void ok() {
                sp.edit().putBoolean(KEY_PRIVACY_AGREED, true).apply();
                dialog.dismiss();
            }

            @Override
            public void cancel() {
                finish();
            }
        });
        dialog.show();
    }
}

/*
 * Shows a titled web page inside the app. Callers launch it through start, which packs a title and
 * a URL into the Intent. onCreate binds the views, reads both extras into fields, shows the title,
 * enables JavaScript and loads the URL. The back arrow and the system back key both close the
 * screen.
 */
package com.zenrolin.jianying.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrivio.publik.base.BaseActivity;
import com.zenrolin.jianying.R;

public class WebActivity extends BaseActivity {
    public static final String TAG = "WebActivity";
    public static final String EXTRA_KEY_TITLE = "EXTRA_KEY_TITLE";
    public static final String EXTRA_KEY_URL = "EXTRA_KEY_URL";
    @BindView(R.id.webTitle)
    TextView webTitle;

    @BindView(R.id.ivBack)
    ImageView ivBack;

    private static final int REQUEST_CODE_LOCATION = 1;
    private static final int REQUEST_CODE_SERVICE_LOCATION = 2;

    @BindView(R.id.webView)
    WebView webView;
    private String mTitle = "";
    private String mUrl;

    /**
     * Launches this screen from any Context. The title and URL travel as the two EXTRA_KEY extras,
     * which initData reads back.
     */
    public static void start(Context context, String title, String url) {
        Intent starter = new Intent(context, WebActivity.class);
        starter.putExtra(EXTRA_KEY_TITLE, title);
        starter.putExtra(EXTRA_KEY_URL, url);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // initData has to run before initView, because initView reads mTitle and mUrl. Otherwise
        // the title would still be the empty default and mUrl would still be null.
        initData();
        initView();
    }


    protected void initData() {
        mTitle = getIntent().getStringExtra(EXTRA_KEY_TITLE);
        mUrl = getIntent().getStringExtra(EXTRA_KEY_URL);
    }

    protected void initView() {
        webTitle.setText(mTitle);
        WebSettings settings = webView.getSettings();
        // JavaScript is switched on before loadUrl, so the very first page that loads already runs
        // its scripts.
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(mUrl);
        ivBack.setOnClickListener(view -> finish());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }


}

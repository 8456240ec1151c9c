/*
 * Takes a pasted video link, sends it to a URL-parsing endpoint and plays the returned video in a
 * looping VideoView. The user can then download that video into the app's external Save folder and
 * export it to the gallery. onExtractVideo posts the link, Base64-decodes the response body and
 * parses it into an ExtractVideoBean kept in mEv. On success it swaps the input panel for the
 * playback panel. downLoadVideo reads mEv, so a save depends on an earlier extraction having
 * succeeded. OkHttp callbacks run off the main thread, so view work is posted with runOnUiThread,
 * and the download callbacks post theirs the same way.
 */
package com.zenrolin.jianying.home;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.base.BaseActivity;
import com.dalrivio.publik.ui.ExtProgressDialog;
import com.dalrivio.publik.utils.SysAlertDialog;
import com.zenrolin.jianying.AppImpl;
import com.zenrolin.jianying.R;
import com.zenrolin.jianying.listener.SaveMediaListener;
import com.zenrolin.jianying.utils.Base64;
import com.zenrolin.jianying.utils.DownloadUtil;
import com.zenrolin.jianying.utils.SDKUtils;
import com.zenrolin.mycommon.model.ExtractVideoBean;
import com.zenrolin.mycommon.model.NetResponse;
import com.zenrolin.mycommon.util.Tt;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ExtractVideoActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_extract_video;
    }

    /**
     * These fields are filled by ButterKnife.bind in onCreate and stay null until then.
     */
    @BindView(R.id.btnLeft)
    ImageView btnLeft;
    @BindView(R.id.et_extract_key)
    EditText etExtractKey;
    @BindView(R.id.tv_extract)
    TextView tvExtract;
    @BindView(R.id.detail_player)
    VideoView video;
    @BindView(R.id.ll_paly)
    LinearLayout llPaly;
    @BindView(R.id.ll_extract)
    LinearLayout llExtract;
    @BindView(R.id.tv_save_video)
    TextView tvSaveVideo;

    private ExtProgressDialog mProgressDialog;
    /**
     * Written by a parsed extraction result on an OkHttp thread and read by downLoadVideo and its
     * failure callback. It is null before any successful parse.
     */
    private ExtractVideoBean mEv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Playback loops because the completion listener restarts the same video. Each prepare
        // also cancels any loading dialog shown through SysAlertDialog.
        video.setVisibility(View.VISIBLE);
        video.start();
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                SysAlertDialog.cancelLoadingDialog();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                video.start();
            }
        });
    }

    private void initPlay() {
        // Hides the input panel and shows the playback panel. It is called only after a video path
        // has been set.
        llExtract.setVisibility(View.GONE);
        llPaly.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.tv_extract, R.id.btnLeft, R.id.tv_save_video})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_extract:
                onExtractVideo();
                break;
            case R.id.btnLeft:
                finish();
                break;
            case R.id.tv_save_video:
                // Saving is refused with a toast unless external storage reports MEDIA_MOUNTED.
                if (sdCardExists()) {
                    downLoadVideo();
                } else {
                    onToast("SD卡尚未挂载");
                }
                break;
        }
    }

    /**
     * Captured once when the activity object is built, so every fallback file name within one
     * instance gets the same suffix.
     */
    private long mCreateTime = System.currentTimeMillis();

    private void downLoadVideo() {

        // A result of 0 from checkNetworkInfo stops the download with a toast.
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            onToast(getString(R.string.please_check_network));
            return;
        }

        mProgressDialog = SysAlertDialog.showProgressDialog(this, R.string.dialog_download_ing, false, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The dialog shows percent: its maximum is 100 and it starts at 1. onDownloading then
        // feeds it, and success sets it to 100.
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(1);

        // getDownloadPath rebuilds this same directory when a failed file has to be removed.
        String dirFileSave = AppImpl.getInstance().getExternalFilesDirEx(this, "Save").getAbsolutePath();

        // mEv must already hold a parsed result, because its video URL is read here.
        DownloadUtil.get().download(mEv.getVideoUrl(), dirFileSave, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(final String savePath) {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(100);
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the keep-screen-on flag, then hands the saved file to SDKUtils
                        // for export. The success toast appears only while isRunning is true.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        SDKUtils.onVideoExport(ExtractVideoActivity.this, savePath, new SaveMediaListener() {
                            @Override
                            public void onSuccess(String path) {
                                if (isRunning) {
                                    onToast("视频已保存到相册");
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onDownloading(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress updates are skipped once the dialog is gone or the activity is
                        // no longer running.
                        if (mProgressDialog != null && isRunning) {
                            mProgressDialog.setProgress(progress);
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        // Removes any regular file left at the path built from the video URL,
                        // before the failure toast is shown.
                        deleteFile(getDownloadPath(mEv.getVideoUrl()));
                        if (isRunning) {
                            onToast("视频下载失败，请重新下载！");
                        }
                    }
                });///保存失败重新下载
            }
        });
    }

    /**
     * True only for an existing regular file. Directories and missing paths give false.
     */
    public boolean existsFile(String path) {
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean deleteFile(String sPath) {
        if (TextUtils.isEmpty(sPath)) {
            return false;
        }
        boolean flag = false;
        File file = new File(sPath);
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    private String getDownloadPath(String url) {
        return AppImpl.getInstance().getExternalFilesDirEx(this, "Save").getAbsolutePath() + File.separator + getNewName(url);
    }

    public boolean sdCardExists() {
        // Only MEDIA_MOUNTED counts as present, so a read-only mount reports a different state and
        // is treated as absent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For example, ".../b/clip.mp4?x=1" gives "clip.mp4" and ".../video?id=3" gives "video.mp4". A
     * URL ending in "/" gives "douying" plus mCreateTime plus ".mp4".
     */
    private String getNewName(String url) {
        String fileName = getFileNameByUrl(url);
        if (TextUtils.isEmpty(fileName)) {
            fileName = "douying" + mCreateTime;
        }

        if (fileName.indexOf(".") == -1) {
            //.mp4
            fileName = fileName + ".mp4";
        }
        return fileName;
    }

    public String getFileNameByUrl(String url) {
        // With no '/' in the string, lastIndexOf gives -1 and the whole string is kept. For
        // example, "clip.mp4?x=1" becomes "clip.mp4".
        url = url.substring(url.lastIndexOf("/") + 1);
        // Cuts at the first '?' left after the last '/', which drops the query string.
        url = url.substring(0, url.indexOf("?") == -1 ? url.length() : url.indexOf("?"));
        return url;
    }

    private void onExtractVideo() {
        // An empty field stops here with a toast and sends nothing.
        if (TextUtils.isEmpty(getKey())) {
            Tt.show(this, "请输入视频地址");
            return;
        }
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("url", getKey())
                .build();
        Request request = new Request.Builder().url("http://api.service.example/appManage/app/mv/u/urlParse").post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Shows the IOException's own message on the UI thread.
                runOnUiThread(() -> {
                    Tt.show(ExtractVideoActivity.this, e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread. An empty body ends the callback without
                // any message to the user.
                String body = response.body().string();
                if (!TextUtils.isEmpty(body)) {
                    byte[] decode = Base64.decode(body);
                    // A null or empty decode result also returns without telling the user.
                    if (decode == null || decode.length <= 0) {
                        return;
                    }
                    // The decoded bytes become a String in the platform default charset, which is
                    // UTF-8 on Android.
                    String s = new String(Base64.decode(body));
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    try {
                        Gson gson = new Gson();
                        NetResponse<ExtractVideoBean> netResponse = gson.fromJson(s, new TypeToken<NetResponse<ExtractVideoBean>>() {
                        }.getType());
                        // Success needs both isSuccess() and statusCode 1. Any other parsed
                        // response shows the server's message, or a fixed error text when parsing
                        // returned null.
                        if (netResponse != null && netResponse.isSuccess() && netResponse.getStatusCode() == 1) {
                            // mEv is overwritten on this background thread even when the new
                            // result lacks a video URL.
                            mEv = netResponse.getData();
                            if (mEv != null && !TextUtils.isEmpty(mEv.getVideoUrl())) {
                                // The path, the keyboard and the panel switch all touch views, so
                                // they are posted to the UI thread together.
                                runOnUiThread(() -> {
                                    video.setVideoPath(mEv.getVideoUrl());
                                    hideKeyboard();
                                    initPlay();
                                });
                            } else {
                                runOnUiThread(() -> {
                                    Tt.show(ExtractVideoActivity.this, "提取失败");
                                });
                            }
                        } else {
                            runOnUiThread(() -> {
                                Tt.show(ExtractVideoActivity.this, netResponse != null ? netResponse.getMessage() : "返回值有误");
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            Tt.show(ExtractVideoActivity.this, "返回值有误");
                        });
                    }
                }
            }
        });
    }

    public void hideKeyboard() {
        // 拿到InputMethodManager
        View currentFocus = getCurrentFocus();
        // Does nothing when no view holds focus, because the window token comes from the focused
        // view.
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private String getKey() {
        return etExtractKey.getText().toString();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback only if the video is still playing when the activity is destroyed.
        if (video != null && video.isPlaying()) {
            video.stopPlayback();
        }
    }
}

/*
 * Turns typed or imported text into spoken lines and hands them, with their timing and a video, to
 * the text-animation screen. onCreate wires two view models: the anchor LiveData fills the anchor
 * label, the article LiveData fills the text box, and the keyword-picture LiveData stores
 * mPictures. On next, make takes one of two paths. If pictures exist, fromPictures exports them as
 * a video. Otherwise the text is split into sentences, and speak synthesises them one after
 * another, each callback starting the next. Both paths build Music and TextNode lists through line
 * and end in open, using the sound panel's values as they are at that moment.
 */
package com.pelvovik.demo.textToSpeech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.VideoConfig;
import com.alvaza.tts.TTSService;
import com.alvaza.tts.constant.Error;
import com.alvaza.tts.model.SSML;
import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.asr.internal.TextUtil;
import com.pelvovik.demo.text.TextAnimActivity;
import com.pelvovik.demo.textToSpeech.bean.ChildBean;
import com.pelvovik.demo.textToSpeech.bean.TextMusic;
import com.pelvovik.demo.textToSpeech.fragment.AnchorListFragment;
import com.pelvovik.demo.textToSpeech.fragment.SoundSettingFragment;
import com.pelvovik.demo.textToSpeech.listener.IAnchor;
import com.pelvovik.demo.textToSpeech.listener.TTSListener;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.demo.textimage.ItemBean;
import com.pelvovik.demo.textimage.TextImageActivityViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.EdgeHelper;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频配音: the text (typed, or imported from an article's link) spoken in the anchor's voice with
 * the sound settings, a line a sentence. With 文字配图 each sentence gets its picture and the
 * pictures make the video; else the picked video stays. The lines, their speech and the video
 * open in the text-animation screen.
 */
public class TextToSpeechActivity extends BaseActivity implements IAnchor, TTSListener {
    /**
     * Intent extra key for the picked video path, which speak passes on to the text-animation
     * screen; getStringExtra gives null when it was never put.
     */
    private static final String PARAM_VIDEO_PATH = "_video_path";
    private EditText mText;
    private TextView mTip;
    private TTSViewModel mTTS;
    private TextImageActivityViewModel mTextImage;
    private AnchorListFragment mAnchors;
    private SoundSettingFragment mSettings;
    private BaseFragment mPanel;
    /**
     * Defaults until the sound panel reports. Volume is on a 0..10 scale, and line multiplies it
     * by 10, so 10 becomes mix factor 100. Speed starts at 1 and pitch at 0.5, with no delay
     * between lines.
     */
    private int mVolume = 10, mTextDelay;
    private float mSpeed = 1, mPitch = 0.5f;
    /**
     * Pictures from the text-to-picture search; once this list is non-empty, make takes the
     * picture path instead of speaking sentences.
     */
    private List<ItemBean> mPictures;

    public static void start(Context context, String videoPath) {
        context.startActivity(new Intent(context, TextToSpeechActivity.class).putExtra(PARAM_VIDEO_PATH, videoPath));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_speech);
        mText = $(R.id.et_tts_text);
        mTip = $(R.id.tv_tts_tip);
        mTTS = new ViewModelProvider(this).get(TTSViewModel.class);
        // Every anchor change, including the default set by initAnchor, updates this label.
        mTTS.getTTSAuthorLiveData().observe(this, voice -> ((TextView) $(R.id.tv_anchor)).setText(voice.getName()));
        mTTS.initAnchor(this);
        mTextImage = new ViewModelProvider(this).get(TextImageActivityViewModel.class);
        // Only article[1] is put into the text box; other elements of the array are not used here.
        mTextImage.getUrlLiveData().observe(this, article -> mText.setText(article[1]));
        mTextImage.getKeyWordImageLiveData().observe(this, items -> {
            mPictures = items;
            mTip.setText(getString(R.string.vemultitrack_text_image_done, items.size()));
        });
        UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
        mAnchors = AnchorListFragment.newInstance(ui.mResTypeUrl, ui.subUrl);
        mSettings = SoundSettingFragment.newInstance();
        $(R.id.iv_left).setOnClickListener(v -> finish());
        $(R.id.tv_anchor_change).setOnClickListener(v -> panel(mAnchors));
        $(R.id.tv_sound_setting).setOnClickListener(v -> panel(mSettings));
        // Import sends the current text to queryUrl; the result comes back through the URL
        // LiveData observed above.
        $(R.id.tv_import).setOnClickListener(v -> mTextImage.queryUrl(getText()));
        $(R.id.tv_text_image).setOnClickListener(v -> {
            // Both the text and the anchor are passed to search, so without either the tap does
            // nothing and the tip stays as it was.
            if (!TextUtils.isEmpty(getText()) && getAnchor() != null) {
                mTip.setText(R.string.loading);
                mTextImage.search(this, getText(), getAnchor());
            }
        });
        $(R.id.tv_next).setOnClickListener(v -> make());
    }

    private void panel(BaseFragment fragment) {
        // showPanel is given the panel shown last and returns the one now shown; onSure hides that
        // one and onBackPressed forwards to it.
        mPanel = Utils.showPanel(getSupportFragmentManager(), R.id.fl_tts_panel, fragment, mPanel);
    }

    /** A panel closes. */
    @Override
    public void onSure() {
        if (mPanel != null) {
            // commitNow applies the hide at once, so mPanel can be cleared right after and the
            // next panel call starts with none shown.
            getSupportFragmentManager().beginTransaction().hide(mPanel).commitNow();
            mPanel = null;
        }
    }

    @Override
    public void refreshAnchor(ItemVoice voice) {
        // Setting the LiveData updates the label through the observer in onCreate, and getAnchor
        // reads this value for every later synthesis.
        mTTS.getTTSAuthorLiveData().setValue(voice);
    }

    @Override
    public ItemVoice getAnchor() {
        return mTTS.getTTSAuthorLiveData().getValue();
    }

    @Override
    public String getText() {
        return mText.getText().toString().trim();
    }

    @Override
    public void onSoundSure(int volume, float speakingSpeed, float anchorIntonation, int music, int musicTime, int textTime) {
        // Only volume, speed, pitch and text delay are kept; the music volume and music delay
        // arguments are ignored on this screen.
        mVolume = volume;
        mSpeed = speakingSpeed;
        mPitch = anchorIntonation;
        mTextDelay = textTime;
    }

    /** No music is added here (the text-animation screen adds it). */
    @Override
    public boolean isBackground() {
        return true;
    }

    private void make() {
        // Without text or an anchor nothing happens and the tip is not changed.
        if (TextUtils.isEmpty(getText()) || getAnchor() == null) {
            return;
        }
        mTip.setText(R.string.vemultitrack_tts_speaking);
        // Pictures from an earlier search take priority, and the sentence split below is skipped.
        if (mPictures != null && !mPictures.isEmpty()) {
            fromPictures();
            return;
        }
        TextMusic text = new TextMusic(getText());
        // Each sentence from breakSentenceText becomes a ChildBean carrying its character count
        // and the current text delay as the gap after it.
        for (String sentence : TextUtil.breakSentenceText(text.getText(), 21)) {
            text.addChildBean(new ChildBean(sentence, sentence.length(), mTextDelay));
        }
        // Synthesis starts at the first sentence; speak continues itself through its callbacks.
        speak(text, 0);
    }

    /** The sentences spoken one after another; then the lines follow each other with the delay. */
    private void speak(TextMusic text, int index) {
        // While sentences remain, one is sent for synthesis and the method returns; its onSuccess
        // calls speak with the next index, so the files are made strictly in order.
        if (index < text.getChildBeanList().size()) {
            ChildBean child = text.getChildBeanList().get(index);
            // Each sentence gets its own temp wav path. Pitch is applied at synthesis, while speed
            // is applied later in line, on the Music.
            TTSService.builder().outPath(PathUtils.getTempFileNameForSdcard("tts", "wav")).build().sendText(SSML.builder()
                    .synthesisText(child.getText()).voice(getAnchor().getShortName(), getAnchor().getLocale()).pitch(mPitch).build(), new com.alvaza.tts.Callback() {
                @Override
                public void onSuccess(String path, String shortName) {
                    child.setAudioPath(path);
                    // The chain stops if the activity is finishing, so nothing further is
                    // synthesised or opened.
                    if (!isFinishing()) speak(text, index + 1);
                }

                @Override
                public void onFailed(Error error, String msg) {
                    // After a failure no later sentence is synthesised and open is never reached;
                    // only the toast is shown.
                    EdgeHelper.ttsFailedToast(TextToSpeechActivity.this, error);
                }

                @Override
                public void onText(List<com.alvaza.tts.TextNode> list, String s) {
                }
            }, getAnchor().getShortName());
            return;
        }
        ArrayList<Music> musics = new ArrayList<>();
        ArrayList<TextNode> lines = new ArrayList<>();
        float at = 0, end = 0;
        for (ChildBean child : text.getChildBeanList()) {
            end = at + line(child.getAudioPath(), at, -1, child.getText(), musics, lines);
            child.setTimeLine(at, end);
            at = end + child.getNextDelay();
        }
        open(end, musics, lines, getIntent().getStringExtra(PARAM_VIDEO_PATH));
    }

    /** A line's speech (at the volume and speed, cut at end when end >= 0); returns its length. */
    private float line(String path, float start, float end, String text, List<Music> musics, List<TextNode> lines) {
        Music music = VirtualVideo.createMusic(path);
        music.setSpeed(mSpeed);
        music.setMixFactor(mVolume * 10);
        // With end below 0 the whole speech is used. With end given, the line is cut to end -
        // start when the speech is longer: start 4, end 6 and a 3 s file give 2 s.
        float length = end >= 0 ? Math.min(end - start, music.getDuration()) : music.getDuration();
        music.setTimelineRange(start, start + length);
        musics.add(music);
        // The caption line spans exactly the stretch the speech takes on the timeline.
        lines.add(new TextNode(start, start + length, text));
        return length;
    }

    /** 文字配图: the sentences' pictures as the video, each as long as its speech. */
    private void fromPictures() {
        ArrayList<Music> musics = new ArrayList<>();
        ArrayList<TextNode> lines = new ArrayList<>();
        VirtualVideo slides = new VirtualVideo();
        float end = 0;
        // Scenes are added to the slide video in list order. Each item's start and end come from
        // its result text in milliseconds, turned into seconds.
        for (ItemBean item : mPictures) {
            slides.addScene(item.getScene());
            float start = item.getResultText().getStart() / 1000f;
            end = item.getResultText().getEnd() / 1000f;
            // An item without sound still gets a caption line, but no Music.
            if (item.getSoundInfo() != null) {
                line(item.getSoundInfo().getPath(), start, end, item.getContent(), musics, lines);
            } else {
                lines.add(new TextNode(start, end, item.getContent()));
            }
        }
        String video = PathUtils.getTempFileNameForSdcard("text_image", "mp4");
        // The duration is the end of the last item in the list; it is copied to a local the
        // listener can capture.
        float duration = end;
        // The slides are exported at 720x1280 into a temp mp4, which becomes the video of the
        // text-animation screen.
        slides.export(this, video, new VideoConfig().setVideoSize(720, 1280), new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                // The return tells the exporter whether to go on; it turns false once the activity
                // is finishing.
                return !isFinishing();
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                // The slides are released whatever the result. Only a successful export opens the
                // next screen; otherwise the speaking tip stays shown.
                slides.release();
                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    open(duration, musics, lines, video);
                }
            }
        });
    }

    private void open(float duration, ArrayList<Music> musics, ArrayList<TextNode> lines, String video) {
        // The tip is cleared, then the screen opens with the anchor, the speech, the lines and the
        // video path, the last argument being null.
        mTip.setText(null);
        startActivity(TextAnimActivity.createIntent(this, duration, getAnchor(), musics, lines, video, null));
    }

    @Override
    protected void onDestroy() {
        // The picture search task is cancelled when the screen goes away.
        mTextImage.cancelTask();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open panel gets the back press first; only with no panel does the activity handle it.
        if (mPanel != null) {
            mPanel.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Drives three shared SDK pieces inside a started app under Robolectric: the filter panel, the
 * font view-model and the share helper. Each piece is hosted in a bare AppCompatActivity, or used
 * as a plain view-model, and the test checks what it hands back. The filter panel gets a
 * MediaObject for a probed clip, and its tone slider is driven through the shadowed listener. The
 * font list is checked against a file already on disk. The share helper is clicked twice, first
 * with no target app and then with a system chooser registered.
 */
package com.dalrivio.publik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.alvaza.base.http.MD5;
import com.alvaza.internal.editor.MediaProbe;
import com.alvaza.models.MediaObject;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.publik.fragment.filter.FilterGroupFragment;
import com.dalrivio.publik.model.TtfInfo;
import com.dalrivio.publik.model.VideoOb;
import com.dalrivio.publik.utils.PathUtils;
import com.dalrivio.publik.utils.share.ShareHelper;
import com.dalrivio.publik.vm.TTFViewModel;
import com.zenrolin.jianying.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * The shared SDK panels and helpers: a clip's filter panel, fonts, sharing a file.
 */
public class PublikTest extends AppTest {

    @Test
    public void theFilterPanelTonesOneClip() throws Exception {
        startApp();
        File clip = new File(app.getExternalFilesDir(null), "clip.mp4");
        // The probe entry is written for the clip's path before the MediaObject is made from that
        // same path.
        MediaProbe.write(clip.getPath(), 3000, 720, 1280, true, null);
        MediaObject media = new MediaObject(clip.getPath());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The media is set before the fragment is added, and commitNow runs the add at once, so
        // its views can be found after settle().
        FilterGroupFragment panel = FilterGroupFragment.newInstance(new UIConfiguration(), false);
        panel.setMediaObject(media);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        settle();
        SeekBar tone = host.findViewById(R.id.sbTone);
        // The listener is taken from the shadow and called directly, as a user drag would call it:
        // a change to 75 marked fromUser, then the end of the touch.
        shadowOf(tone).getOnSeekBarChangeListener().onProgressChanged(tone, 75, true);
        shadowOf(tone).getOnSeekBarChangeListener().onStopTrackingTouch(tone);
        // Releasing the slider adds exactly one filter to the media but leaves its tag null,
        // because only the confirm tap below stores the result.
        assertEquals(1, media.getFilterList().size());
        assertNull(media.getTag());
        host.findViewById(R.id.ivToneSure).performClick();
        // After the confirm tap the tag holds a VideoOb whose brightness, for a slider left at 75,
        // is 0.5 within 0.01.
        assertEquals(0.5f, ((VideoOb) media.getTag()).getMediaParamImp().getBrightness(), 0.01f);
    }

    @Test
    public void fontsComeFromTheCatalogueWithTheirDownloadedFiles() throws Exception {
        startApp();
        // The app keeps a downloaded font at a path derived from the MD5 of its catalogue URL, so
        // an empty file created there counts as a finished download.
        String kept = PathUtils.getTTFNameForSdcard(MD5.getMD5("http://sdk.catalogue.example/files/font_kaiti.ttf"));
        assertTrue(new File(kept).createNewFile());
        TTFViewModel model = new TTFViewModel();
        model.loadTTF("default");
        // The test polls until the LiveData holds a value instead of reading it straight after
        // loadTTF.
        waitFor(() -> model.getTTFData().getValue() != null);
        ArrayList<TtfInfo> fonts = model.getTTFData().getValue();
        assertEquals(2, fonts.size());
        assertEquals("黑体", fonts.get(0).code);
        // The first font has no file on disk, so its local_path stays null, while the second is
        // matched to the file created above.
        assertNull(fonts.get(0).local_path);
        assertEquals(kept, fonts.get(1).local_path);
    }

    @Test
    public void aFileIsSharedThroughTheSystemChooser() throws Exception {
        startApp();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setContentView(R.layout.vepub_layout_share);
        File video = new File(app.getExternalFilesDir(null), "share.mp4");
        MediaProbe.write(video.getPath(), 2000, 720, 1280, true, null);
        ShareHelper helper = new ShareHelper(host);
        helper.init(video.getPath());
        host.findViewById(R.id.shareks).performClick();
        // With the target app absent, the dedicated share button only shows the 未安装快手 toast and
        // starts nothing.
        assertEquals("未安装快手", ShadowToast.getTextOfLatestToast());
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        // A resolver entry for ACTION_CHOOSER lets the shadow package manager resolve the chooser
        // intent, so starting it is recorded.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        host.findViewById(R.id.shareOther).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        assertEquals("content", stream.getScheme());
    }
}

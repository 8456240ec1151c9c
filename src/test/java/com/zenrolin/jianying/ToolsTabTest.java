/*
 * Robolectric tests of the main screen's tools tab. They check the sizes of its three lists, what
 * a tap on a tool does with and without the storage permission, and how album results sent for the
 * crop request code are filtered before the lite tool opens. Each test starts MainActivity, taps
 * RecyclerView items through click, and feeds permission replies or activity results straight into
 * the activity's callbacks. It then reads what was launched from the activity's Robolectric
 * shadow.
 */
package com.zenrolin.jianying;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.internal.editor.MediaProbe;
import com.dalrivio.lite.ToolActivity;
import com.ve.library.FunctionHandler;
import com.zenrolin.jianying.home.ExtractVideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

public class ToolsTabTest extends AppTest {

    /**
     * The holder lookup gives null for a position that is not bound yet, and the click then throws
     * a NullPointerException, so the list must already be laid out.
     */
    private static void click(Activity main, int list, int position) {
        RecyclerView view = main.findViewById(list);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** The three lists; with storage granted an album tool ends at the licence refusal. */
    @Test
    public void theToolsTabShowsItsListsAndAToolStopsAtTheLicenceCheck() {
        // Both media permissions are granted before the app starts, so this tap goes past the
        // permission step.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = startApp();
        // Expected item counts: 9 in bianJiRy, 10 in effectsEditRy and 8 in afterTreatmentRy.
        assertEquals(9, ((RecyclerView) main.findViewById(R.id.bianJiRy)).getAdapter().getItemCount());
        assertEquals(10, ((RecyclerView) main.findViewById(R.id.effectsEditRy)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) main.findViewById(R.id.afterTreatmentRy)).getAdapter().getItemCount());
        click(main, R.id.bianJiRy, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Without the permission the explainer shows and the system asks; once granted the item runs. */
    @Test
    public void thePermissionDialogAsksThenRunsTheItem() {
        MainActivity main = startApp();
        click(main, R.id.afterTreatmentRy, 0);
        // The explainer is found by its visible title text in the window's view tree.
        text(main.getWindow().getDecorView(), "储存权限");
        // The request must ask for exactly images and video, in that order.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO},
                request.requestedPermissions);
        // The shadow is granted too, so later permission checks agree with the reply passed below.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array holds zeros, and 0 is PERMISSION_GRANTED, so this reply reports every
        // permission as granted; the last assert confirms this.
        int[] granted = new int[request.requestedPermissions.length];
        // The test delivers the system's reply itself, through the callback, with the recorded
        // request code.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        settle();
        nextStarted(main, ExtractVideoActivity.class);
        assertEquals(PackageManager.PERMISSION_GRANTED, granted[0]);
    }

    /** Once denied, the system asks no more: the explainer's button opens the app's settings. */
    @Test
    public void afterADenialThePermissionDialogLeadsToTheSettings() {
        MainActivity main = startApp();
        click(main, R.id.afterTreatmentRy, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        // Every entry is set to PERMISSION_DENIED, so the whole request counts as refused.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        settle();
        // The second tap comes after the denial, so the explainer now offers its settings button.
        click(main, R.id.afterTreatmentRy, 0);
        text(main.getWindow().getDecorView(), "去设置").performClick();
        settle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(main).getNextStartedActivity().getAction());
    }

    /**
     * Builds the album's reply: each path goes, in order, into the "album_result" string list.
     */
    private static Intent album(String... paths) {
        ArrayList<String> list = new ArrayList<>();
        for (String path : paths) list.add(path);
        return new Intent().putStringArrayListExtra("album_result", list);
    }

    /** The album's answer for 视频裁剪 reaches the lite tool only when it holds a readable media file. */
    @Test
    public void anAlbumResultOpensTheToolOnlyForAMediaFile() throws Exception {
        MainActivity main = startApp();
        int crop = FunctionHandler.ALBUM_ALONE_CROP_REQUEST_CODE;
        // A cancelled result with no data, and then an OK result holding an empty path, must both
        // start nothing.
        main.onActivityResult(crop, Activity.RESULT_CANCELED, null);
        main.onActivityResult(crop, Activity.RESULT_OK, album(""));
        // An empty file with an .mp4 name is not a media file, so it must be rejected as well.
        File text = new File(app.getCacheDir(), "note.mp4");
        text.createNewFile();
        main.onActivityResult(crop, Activity.RESULT_OK, album(text.getPath()));
        // Null here means none of the three results above launched an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        String video = new File(app.getCacheDir(), "v.mp4").getPath();
        // Unlike note.mp4, this file is written through MediaProbe, so it is a media file.
        MediaProbe.write(video, 3000, 640, 360, true, null);
        main.onActivityResult(crop, Activity.RESULT_OK, album(video));
        // getIntExtra gives 0 when tool_mode is missing, so this passes only if the crop mode was
        // actually sent.
        assertEquals(ToolActivity.MODE_CROP, nextStarted(main, ToolActivity.class).getIntent().getIntExtra("tool_mode", 0));
    }
}

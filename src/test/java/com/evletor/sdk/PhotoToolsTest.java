/*
 * Runs the photo-tools tab of the main activity, and each photo screen it opens, end to end under
 * Robolectric with native graphics so real bitmaps are decoded and written. Test pictures are
 * drawn as PNGs with java.awt into the cache dir. They reach a screen either through the picker,
 * where pick answers the selector's result callback directly, or as an intent extra. Each screen's
 * output is read back from the external Pictures dir by saved() and checked by size and pixel
 * colour. Picker taps go through tap(), which advances the main looper a second first, while
 * freshPicker resets the picker's click clock before each test.
 */
package com.evletor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evletor.sdk.meij.MeijTemplateMakeActivity;
import com.evletor.sdk.ui.MeijBeforeAfterActivity;
import com.evletor.sdk.ui.MeijCropSetActivity;
import com.evletor.sdk.ui.MeijPalaceCoverActivity;
import com.evletor.sdk.ui.MeijPintuActivity;
import com.evletor.sdk.widget.tab.TabLayout;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.zenrolin.jianying.AppTest;
import com.zenrolin.jianying.MainActivity;
import com.zenrolin.jianying.login.WXLoginActivity;
import com.zenrolin.jianying.vip.VipActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import android.animation.ValueAnimator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The photo-tools tab (修图) and the photo SDK's screens, from the app's start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoToolsTest extends AppTest {

    /** The picker ignores a call within 600 ms of its last one, by a clock each test starts anew. */
    @Before
    public void freshPicker() throws Exception {
        // lastClickTime is static, so it is set on null; zeroing it keeps the first tap of a test
        // from counting as a repeat of an earlier one.
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** The app at its photo-tools tab, pictures and videos granted (all Android 13+ grants), the categories loaded. */
    private MainActivity photoTab() {
        // Both media grants are in place before startApp, so they hold from the app's first run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = startApp();
        ((View) text(main.getWindow().getDecorView(), "修图").getParent()).performClick();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // The three category tabs come from the server, so the helper waits for them; callers can
        // then rely on the tab's lists being filled.
        waitFor(() -> tabs.getTabCount() == 3);
        return main;
    }

    /** A tap that may open the picker (a while after the last). */
    private static void tap(View view) {
        // Idling the main looper a full second moves the clock past the picker's 600 ms guard
        // since any earlier tap, then settle runs what the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        settle();
    }

    private static void tap(Activity main, int list, int position) {
        // The holder at that position must already be laid out: findViewHolderForAdapterPosition
        // returns null otherwise, and the tap fails with a NullPointerException.
        tap(((RecyclerView) main.findViewById(list)).findViewHolderForAdapterPosition(position).itemView);
    }

    /** The picker was opened from this screen; it answers with these pictures. */
    private static void pick(Activity from, String... paths) {
        Intent picker = shadowOf(from).getNextStartedActivity();
        // The next started activity must be the picker's own screen, which proves the tap opened
        // it; the answer does not come back as an activity result.
        assertEquals(PictureSelectorSupporterActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (String path : paths) {
            LocalMedia media = new LocalMedia();
            media.setRealPath(path);
            result.add(media);
        }
        // The result goes straight to the listener the screen put in the selector config, with
        // each path set as a LocalMedia's real path, in the order given.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        SelectorProviders.getInstance().destroy();
        settle();
    }

    /** A picture of one colour, with a rectangle {colour, x, y, w, h} of another if given. */
    private String png(String name, int width, int height, int back, int... rect) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The rectangle applies only when exactly five values are given; x and y are
                // inclusive and x+w, y+h exclusive, so {0,15,15,1,1} colours just pixel (15,15).
                boolean in = rect.length == 5 && x >= rect[1] && y >= rect[2] && x < rect[1] + rect[3] && y < rect[2] + rect[4];
                image.setRGB(x, y, in ? rect[0] : back);
            }
        }
        File file = new File(app.getCacheDir(), name);
        // Inputs go to the cache dir, so they never appear among the outputs listed from the
        // Pictures dir.
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    private BufferedImage[] saved() throws IOException {
        File[] files = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Files are sorted by path so indexes follow name order, which the tile and collage checks
        // rely on.
        Arrays.sort(files);
        BufferedImage[] images = new BufferedImage[files.length];
        for (int i = 0; i < files.length; i++) images[i] = ImageIO.read(files[i]);
        return images;
    }

    private static int rgb(BufferedImage image, int x, int y) {
        // The alpha byte is masked off so colours compare as plain 0xRRGGBB.
        return image.getRGB(x, y) & 0xffffff;
    }

    private static void save(Activity page) {
        // Save is tapped only once the result image has a drawable, so it acts on a produced
        // result.
        waitFor(() -> ((ImageView) page.findViewById(R.id.iv_result)).getDrawable() != null);
        page.findViewById(R.id.tv_save).performClick();
    }

    @Test
    public void theTabShowsItsToolsAndTheCategoriesFromTheServer() {
        MainActivity main = photoTab();
        // Four hot tools and three 玩法 entries: the positions used below are 0 to 3 in rv_hot and 1
        // to 2 in rv_wanfa.
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.rv_hot)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rv_wanfa)).getAdapter().getItemCount());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals("人像", tabs.getTabAt(0).getText().toString());
        tabs.getTabAt(2).select();
        // Selecting the third tab moves the ViewPager to page 2, which shows that tabs and pages
        // are linked.
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void theVipAndDiyEntriesSignInFirstThenOpenThePurchasePage() {
        MainActivity main = photoTab();
        main.findViewById(R.id.ll_vip).performClick();
        // Tapping VIP with no one signed in starts the login screen rather than the purchase page.
        WXLoginActivity login = nextStarted(main, WXLoginActivity.class);
        text(login.getWindow().getDecorView(), "微信登录").performClick();
        settle();
        // Once login is tapped and settled, the DIY entry goes straight to the purchase page, so
        // the sign-in carried over.
        main.findViewById(R.id.ll_diy).performClick();
        nextStarted(main, VipActivity.class);
    }

    @Test
    public void aCollageJoinsTwoOrThreePicturesTopToBottom() throws IOException {
        MainActivity main = photoTab();
        tap(main, R.id.rv_hot, 0);
        MeijPintuActivity page = nextStarted(main, MeijPintuActivity.class);
        String red = png("red.png", 100, 50, 0xff0000), blue = png("blue.png", 50, 50, 0x0000ff);
        tap(page.findViewById(R.id.tv_pick));
        pick(page, red, blue);
        save(page);
        tap(page.findViewById(R.id.tv_pick));
        pick(page, red, blue, png("green.png", 20, 10, 0x00ff00));
        save(page);
        BufferedImage[] saved = saved();
        // Widths are matched to the widest picture: the 50x50 blue becomes 100x100 under red's 50
        // rows, so 50 + 100 = 150 and (50,140) lies in the blue part.
        assertEquals(150, saved[0].getHeight());
        assertEquals(0x0000ff, rgb(saved[0], 50, 140));
        assertEquals(100, saved[1].getWidth());
        // The 20x10 green scaled to 100x50 makes the stack 50 + 100 + 50 = 200; (50,10) is in red
        // and (50,190) in green, which fills rows 150 to 199.
        assertEquals(200, saved[1].getHeight());
        assertEquals(0xff0000, rgb(saved[1], 50, 10));
        assertEquals(0x00ff00, rgb(saved[1], 50, 190));
    }

    /** The centre square of 100 x 71 is 69 px (a multiple of 3): nine tiles of 23 px, row by row. */
    @Test
    public void aGridCoverCutsTheCentreSquareIntoNineTiles() throws IOException {
        MainActivity main = photoTab();
        tap(main, R.id.rv_hot, 1);
        // The blue square covers x 38..60, y 24..46; with the square cut at offsets (100-69)/2 =
        // 15 and (71-69)/2 = 1, it fills exactly the middle tile at 15+23 and 1+23.
        pick(main, png("cover.png", 100, 71, 0xffffff, 0x0000ff, 38, 24, 23, 23));
        save(nextStarted(main, MeijPalaceCoverActivity.class));
        BufferedImage[] tiles = saved();
        assertEquals(9, tiles.length);
        for (BufferedImage tile : tiles) {
            assertEquals(23, tile.getWidth());
            assertEquals(23, tile.getHeight());
        }
        // Tile 4 is the centre and is blue at both corners; tile 3, to its left, ends at x 37, y
        // 46, just short of the blue, so its corner is white.
        assertEquals(0x0000ff, rgb(tiles[4], 0, 0));
        assertEquals(0x0000ff, rgb(tiles[4], 22, 22));
        assertEquals(0xffffff, rgb(tiles[3], 22, 22));
        // each tile is in the gallery's pictures
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
        // There is one MediaStore insert per tile, each an image/png in external images; the last
        // one is checked.
        assertEquals(9, rows.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.get(8).getUri());
        assertEquals("image/png", rows.get(8).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    @Test
    public void anUnreadablePictureIsSaidOnce() {
        Intent intent = new Intent(app, MeijPalaceCoverActivity.class).putExtra("imgUrl", "/no/such.png");
        Robolectric.buildActivity(MeijPalaceCoverActivity.class, intent).setup();
        // A path that can't be decoded gives exactly one toast, raised while the screen is set up.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("图片无法读取", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureTooSmallForNineTilesIsRefused() throws IOException {
        Intent intent = new Intent(app, MeijPalaceCoverActivity.class).putExtra("imgUrl", png("tiny.png", 2, 9, 0));
        // A 2x9 picture has a centre square of side 2, below 3, so no tiles exist; save is refused
        // with the prompt to pick a picture and nothing is written.
        Robolectric.buildActivity(MeijPalaceCoverActivity.class, intent).setup().get().findViewById(R.id.tv_save).performClick();
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);
    }

    @Test
    public void resizeAsksForASizeThenSavesThePictureAtIt() throws IOException {
        MainActivity main = photoTab();
        tap(main, R.id.rv_hot, 2);
        pick(main, png("photo.png", 200, 100, 0x2bb673));
        MeijCropSetActivity page = nextStarted(main, MeijCropSetActivity.class);
        page.findViewById(R.id.tv_save).performClick();
        // Saving with both fields empty only asks for a width and height.
        assertEquals("请输入宽和高", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_width)).setText("50");
        ((EditText) page.findViewById(R.id.et_height)).setText("80");
        page.findViewById(R.id.tv_save).performClick();
        BufferedImage saved = saved()[0];
        assertEquals(50, saved.getWidth());
        assertEquals(80, saved.getHeight());
        // The picture is stretched to the exact size entered, 200x100 to 50x80, regardless of
        // aspect ratio, and its flat colour survives at the centre.
        assertEquals(0x2bb673, rgb(saved, 25, 40));
    }

    @Test
    public void eachSideOfTheNewSizeIsFrom1To4096() throws IOException {
        Intent intent = new Intent(app, MeijCropSetActivity.class).putExtra("path", png("photo.png", 20, 10, 0));
        MeijCropSetActivity page = Robolectric.buildActivity(MeijCropSetActivity.class, intent).setup().get();
        // 0 and 4097 each lie one step outside the range and are refused; 4096 by 1 sits on the
        // upper edge and is the one picture saved.
        for (String[] size : new String[][]{{"0", "10"}, {"10", "4097"}, {"4096", "1"}}) {
            ((EditText) page.findViewById(R.id.et_width)).setText(size[0]);
            ((EditText) page.findViewById(R.id.et_height)).setText(size[1]);
            page.findViewById(R.id.tv_save).performClick();
        }
        BufferedImage[] saved = saved();
        assertEquals(1, saved.length);
        assertEquals(4096, saved[0].getWidth());
    }

    /** A cloud tool: the picture picked, the result shown beside it, saved. */
    private BufferedImage cloudTool(int list, int position, String title, String picture) throws IOException {
        MainActivity main = photoTab();
        tap(main, list, position);
        MeijBeforeAfterActivity page = nextStarted(main, MeijBeforeAfterActivity.class);
        // Looking up the title confirms which tool the shared before-and-after page opened as.
        text(page.getWindow().getDecorView(), title);
        tap(page.findViewById(R.id.tv_pick));
        pick(page, picture);
        save(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_before).getVisibility());
        // Each cloud-tool test saves one picture, so index 0 is its result.
        return saved()[0];
    }

    @Test
    public void colouriseTurnsGreyIntoColour() throws IOException {
        BufferedImage result = cloudTool(R.id.rv_wanfa, 1, "黑白上色", png("grey.png", 40, 40, 0x808080));
        assertEquals(0xd6966e, rgb(result, 20, 20));
    }

    @Test
    public void stainRemovalTakesOutASpeck() throws IOException {
        BufferedImage result = cloudTool(R.id.rv_wanfa, 2, "照片去污", png("stain.png", 30, 30, 0xffffff, 0, 15, 15, 1, 1));
        // The single black pixel at (15,15) comes back white, like its surroundings.
        assertEquals(0xffffff, rgb(result, 15, 15));
    }

    @Test
    public void aFestivalAvatarGetsARedFrame() throws IOException {
        BufferedImage result = cloudTool(R.id.rv_hot, 3, "节日头像", png("face.png", 50, 50, 0x0000ff));
        // The edge pixel takes the frame colour while the centre keeps the face's blue.
        assertEquals(0xd32f2f, rgb(result, 2, 2));
        assertEquals(0x0000ff, rgb(result, 25, 25));
    }

    /** The first template of the first category opened, and 制作同款 tapped with this photo. */
    private MainActivity makeWith(String photo) {
        // Animator durations are scaled to zero so template animations end at once and don't hold
        // up the clicks.
        ValueAnimator.setDurationScale(0);
        MainActivity main = photoTab();
        RecyclerView grid = main.findViewById(R.id.rv_template);
        // Waits for both templates of the first category, and for the first item to be laid out,
        // before clicking it.
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        // The make button goes through tap so the picker's 600 ms guard has passed.
        tap(main.findViewById(R.id.text_make));
        pick(main, photo);
        return main;
    }

    @Test
    public void aTemplateIsMadeWithTheSubjectCutOutOfAPhoto() throws IOException {
        MainActivity main = makeWith(png("me.png", 60, 80, 0xffffff, 0x1565c0, 20, 20, 20, 40));
        // The template screen starts only after the cut-out finishes, so the test waits for a
        // started activity before taking it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        save(nextStarted(main, MeijTemplateMakeActivity.class));
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        BufferedImage made = saved()[0];
        // The made picture is 360 wide from a 60x80 photo; the corner keeps white, (40,100) reads
        // 0xf4c2c2 and the subject's blue lands at (180,400).
        assertEquals(360, made.getWidth());
        assertEquals(0xffffff, rgb(made, 5, 5));
        assertEquals(0xf4c2c2, rgb(made, 40, 100));
        assertEquals(0x1565c0, rgb(made, 180, 400));
    }

    @Test
    public void aPhotoWithNoSubjectIsRefusedBySegmentation() throws IOException {
        MainActivity main = makeWith(png("plain.png", 60, 80, 0xeeeeee));
        // A flat photo has no subject, so the error toast appears and no screen is started.
        waitFor(() -> "识别结果有误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

// Stand-in for the engine's GL playback view. It draws nothing: it keeps the layout settings it
// is given and plays a built graph on a PlaybackClock (the player stand-in).
package com.alvaza.internal.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;

import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.models.customfilter.IEffect;

import java.util.ArrayList;
import java.util.List;

public class EnhancePlaybackView extends GL2ViewBase {
    private final boolean transparent;
    private final PlaybackClock clock = new PlaybackClock();
    private int layoutMode = 1, maximumWH = 1080, frameRate = 30, swDecoderSize, backgroundColor, viewBackgroundColor;
    private float fixedAspectRatio, scale = 1;
    private boolean calcSquare, zoomEnabled, built;
    private final Point position = new Point();
    private final List<IEffect> customFilters = new ArrayList<>();
    private EnhanceVideoEditor.OnInfoListener infoListener;
    private SurfaceRenderer.RendererStateListener rendererStateListener;
    private EnhanceVideoEditor.AudioDataCallbackListener audioDataListener;
    private EnhanceVideoEditor editor;

    public EnhancePlaybackView(Context context, AttributeSet attrs, boolean transparent) {
        super(context);
        this.transparent = transparent;
    }

    public void setPlaybackListener(PlaybackClock.Listener listener) {
        clock.setListener(listener);
    }

    /** Takes a built graph of the given length; prepared is reported on the main thread. */
    public void build(EnhanceVideoEditor editor, int durationMs) {
        this.editor = editor;
        built = true;
        clock.prepare(durationMs);
    }

    /** Takes a changed graph keeping the position; nothing is reported. */
    public void update(EnhanceVideoEditor editor, int durationMs) {
        this.editor = editor;
        built = true;
        clock.update(durationMs);
    }

    public EnhanceVideoEditor getEditor() {
        return editor;
    }

    public void start() {
        clock.start();
    }

    public void pause() {
        clock.pause();
    }

    public void stop() {
        clock.stop();
    }

    public void seekTo(int ms) {
        clock.seekTo(ms);
    }

    public boolean isPlaying() {
        return clock.isPlaying();
    }

    public int getCurrentPosition() {
        return clock.getPosition();
    }

    public int getDuration() {
        return clock.getDuration();
    }

    public boolean isBuilt() {
        return built;
    }

    /** A frame of the preview (the background colour) at the preview size. */
    public Bitmap snapshot(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(viewBackgroundColor);
        return bitmap;
    }

    public void reset() {
        clock.reset();
        built = false;
        editor = null;
    }

    public void release() {
        reset();
        clock.setListener(null);
    }

    public void refresh() {
        if (editor != null) {
            editor.refresh(null);
        }
    }

    public EnhanceVideoEditor.PreviewSize getEditorViewSize() {
        return new EnhanceVideoEditor.PreviewSize(getVideoWidth(), getVideoHeight());
    }

    /** The picture size: the long side is the maximum, the other follows the aspect ratio. */
    public int getVideoWidth() {
        float aspect = fixedAspectRatio > 0 ? fixedAspectRatio : 1;
        return aspect >= 1 ? maximumWH : Math.round(maximumWH * aspect);
    }

    public int getVideoHeight() {
        float aspect = fixedAspectRatio > 0 ? fixedAspectRatio : 1;
        return aspect >= 1 ? Math.round(maximumWH / aspect) : maximumWH;
    }

    public Point getPosition() {
        return new Point(position);
    }

    public void setPositionAndScale(int x, int y, float scale) {
        position.set(x, y);
        this.scale = scale;
    }

    public void resetPositionAndScale() {
        position.set(0, 0);
        scale = 1;
    }

    public void setFixedAspectRatio(float aspect) {
        fixedAspectRatio = aspect;
    }

    public float getFixedAspectRatio() {
        return fixedAspectRatio;
    }

    public void setMaximumWH(int max) {
        maximumWH = max;
    }

    public void setCalcSquare(boolean square) {
        calcSquare = square;
    }

    public void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    public void setPreviewFrameRate(int rate) {
        frameRate = rate;
    }

    /**
     * Only stores the colour for this stub; because super is not called, the view's own background
     * stays unchanged, unlike Android's View.setBackgroundColor, which replaces it with a colour
     * drawable.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setViewBackgroundColor(int color) {
        viewBackgroundColor = color;
    }

    public int getViewBackgroundColor() {
        return viewBackgroundColor;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setSWDecoderSize(int size) {
        swDecoderSize = size;
    }

    public int registerCustomFilter(IEffect filter) {
        customFilters.add(filter);
        return customFilters.size();
    }

    public void setOnInfoListener(EnhanceVideoEditor.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setRendererStateListener(SurfaceRenderer.RendererStateListener listener) {
        rendererStateListener = listener;
    }

    public void setAudioDataCallbackListener(EnhanceVideoEditor.AudioDataCallbackListener listener) {
        audioDataListener = listener;
    }
}

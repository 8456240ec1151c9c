/*
 * Wraps one CaptionExtObject and keeps its timeline, placement rect, angle, style, animations and
 * key frames beside it. Times are held in milliseconds and handed to the caption converted by
 * setTimeline, so start and end should change only through it or offset. Placement normally goes
 * through refreshShow, which copies the rect, gives it to the caption and refreshes it;
 * refreshMeasuring derives that rect from the measured text, while fixAsp sets a widened or
 * narrowed rect without a refresh. copy builds a new caption from the text, and copyTo then
 * carries over every field, including id and identifier.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字: a caption on the timeline (ms), placed by a rect in 0..1 of the preview. A caption bound
 * to a page (identifierScene) follows that page.
 */
public class WordInfoExt implements IPip {
    private int id;
    private String identifier;
    private String identifierScene;
    private int start, end;
    private CaptionExtObject caption;
    /**
     * The default placement spans 0.1..0.9 across and 0.4..0.6 down. The constructor hands this
     * same object to the caption.
     */
    private RectF showRectF = new RectF(0.1f, 0.4f, 0.9f, 0.6f);
    private float angle;
    private boolean checked, cv, coverTemplate, fontSize;
    private String speechPath;
    private AnimInfo animIn, animOut, animGroup;
    private float previewAsp;
    private StyleInfo style;
    /** 文字动画: the preview's size (pixels) the caption is measured in, and its key frames */
    private int parentWidth = CommonStyleUtils.getWidth(), parentHeight = CommonStyleUtils.getHeight();
    private List<AnimationObject> keyFrames;

    public WordInfoExt() {
        this("");
    }

    public WordInfoExt(String text) {
        // The identifier is built from the id, e.g. id 7 gives "text_7". A later setId does not
        // update it.
        id = Utils.getId();
        identifier = "text_" + id;
        caption = new CaptionExtObject(text);
        // The caption shares the default rect object until refreshShow replaces it with a copy.
        caption.setShowRectF(showRectF);
    }

    @Override
    public Pip getPip() {
        return caption.getLiteObject();
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public CaptionExtObject getCaption() {
        return caption;
    }

    public String getText() {
        return caption.getText();
    }

    public void setText(String text) {
        caption.setText(text);
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getEnd() {
        return end;
    }

    public int getTimeLineFrom() {
        return start;
    }

    public int getTimeLineTo() {
        return end;
    }

    public void setTimeline(int start, int end) {
        this.start = start;
        this.end = end;
        // The fields stay in ms, while the caption receives the range converted by Utils.ms2s. The
        // two are kept in step only by this method.
        caption.setTimelineRange(Utils.ms2s(start), Utils.ms2s(end));
    }

    /** Moves the caption by seconds. */
    public void offset(float seconds) {
        // The seconds are converted to ms once and added to both ends, so the length is unchanged;
        // a negative value moves the caption earlier.
        int ms = Utils.s2ms(seconds);
        setTimeline(start + ms, end + ms);
    }

    public String getIdentifierScene() {
        return identifierScene;
    }

    public boolean isBindScene() {
        // A null identifier and an empty one both count as unbound.
        return !TextUtils.isEmpty(identifierScene);
    }

    public void setIdentifierScene(String identifierScene) {
        this.identifierScene = identifierScene;
    }

    /** Binds the caption to the page (or frees it). */
    public void setApplyScene(Scene scene, boolean bind) {
        // A null scene and a false bind both clear the binding.
        identifierScene = bind && scene != null ? scene.identifier : null;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void refreshShow(RectF rectF) {
        // Copies the rect, so later changes to the caller's object do not move the caption.
        showRectF = new RectF(rectF);
        caption.setShowRectF(showRectF);
        caption.refresh(false, true);
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    /** 配音: whether the caption has been dubbed. */
    public void setCV(boolean cv) {
        this.cv = cv;
    }


    public void setSpeechPath(String speechPath) {
        this.speechPath = speechPath;
    }

    public String getSpeechPath() {
        return speechPath;
    }

    public void setCoverTemplate(boolean coverTemplate) {
        this.coverTemplate = coverTemplate;
    }

    public boolean isFontSize() {
        return fontSize;
    }


    public void setPreviewAsp(float asp) {
        previewAsp = asp;
    }

    public AnimInfo getAnimIn() {
        return animIn;
    }


    public AnimInfo getAnimGroup() {
        return animGroup;
    }

    public void setAnim(AnimInfo in, AnimInfo out, AnimInfo group) {
        animIn = in;
        animOut = out;
        animGroup = group;
    }

    /** The animations to register again after a restore. */
    public AnimInfo getRecoverInAnim() {
        return animIn;
    }

    public AnimInfo getRecoverOutAnim() {
        return animOut;
    }

    /** 气泡样式 */
    public StyleInfo getCaptionItem() {
        // Created lazily on first read as a non-sticker style without a fixed size, so this never
        // returns null.
        if (style == null) {
            style = new StyleInfo(false, false);
        }
        return style;
    }

    /** Puts the style's look back on the caption. */
    public void recoverBubble() {
        caption.refresh(true, true);
    }

    /** Shows the caption over the video. */
    public void setVirtualVideo(VirtualVideo video, VirtualVideoView view) {
        caption.setVirtualVideo(video);
    }

    public void registeredCaption() {
        caption.refresh(false, true);
    }

    /** A new caption of the text in the default style. */
    public void initDefault(String text) {
        setText(text);
        parentWidth = CommonStyleUtils.getWidth();
        parentHeight = CommonStyleUtils.getHeight();
    }

    public void setParentSize(int width, int height) {
        parentWidth = width;
        parentHeight = height;
    }

    /** The text's size in pixels of the preview (the default size of a 360-wide screen). */
    public float getTextSizePx() {
        // Scales DEFAULT_SIZE by the preview width over 360, e.g. a 720-wide preview gives twice
        // DEFAULT_SIZE.
        return CommonStyleUtils.DEFAULT_SIZE * parentWidth / 360f;
    }

    /** The preview's aspect changed: the caption keeps its size in pixels, so its share of the width changes. */
    public void fixAsp(float oldAsp, float newAsp) {
        // Half of the new width share. E.g. width 0.5 with oldAsp 0.5625 and newAsp 1.0 gives
        // 0.28125, halved to 0.140625. The cap at 0.9 keeps the rect within 90% of the width; the
        // centre, top and bottom stay.
        float w = Math.min(0.9f, showRectF.width() * oldAsp / newAsp) / 2;
        showRectF = new RectF(showRectF.centerX() - w, showRectF.top, showRectF.centerX() + w, showRectF.bottom);
        // Only hands the rect to the caption, without the refresh that refreshShow does.
        caption.setShowRectF(showRectF);
    }

    /** Measures the text (one line) around the caption's centre; the caption's receivers are told. */
    public void refreshMeasuring() {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setTextSize(getTextSizePx());
        // The text's width as a share of the preview width, capped at 0.9 and halved so it extends
        // each side of the centre. A long text is measured as one line, not wrapped.
        float w = Math.min(0.9f, paint.measureText(getText()) / parentWidth) / 2;
        // The height is one line of font spacing as a share of the preview height, halved in the
        // same way.
        float h = paint.getFontSpacing() / parentHeight / 2;
        refreshShow(new RectF(showRectF.centerX() - w, showRectF.centerY() - h, showRectF.centerX() + w, showRectF.centerY() + h));
    }

    /** Takes another caption's text and look. */
    public void setWordInfoExt(WordInfoExt info) {
        setText(info.getText());
        angle = info.angle;
        // The style object is shared, not copied, so later changes to it show on both captions.
        style = info.style;
        setAnim(info.animIn, info.animOut, info.animGroup);
    }

    public List<AnimationObject> getKeyFrames() {
        return keyFrames;
    }

    public void setKeyFrames(List<AnimationObject> keyFrames) {
        this.keyFrames = keyFrames;
    }

    protected void copyTo(WordInfoExt info) {
        info.id = id;
        info.identifier = identifier;
        info.identifierScene = identifierScene;
        // The target keeps its own caption object but takes this caption's id.
        info.caption.setId(caption.getId());
        // refreshShow copies the rect, so the two captions do not share a placement object.
        info.refreshShow(showRectF);
        info.setTimeline(start, end);
        info.angle = angle;
        info.checked = checked;
        info.cv = cv;
        info.coverTemplate = coverTemplate;
        info.fontSize = fontSize;
        info.speechPath = speechPath;
        info.setAnim(animIn, animOut, animGroup);
        info.previewAsp = previewAsp;
        info.style = style;
        // The key-frame list is copied, but its AnimationObject entries are shared.
        info.keyFrames = keyFrames == null ? null : new ArrayList<>(keyFrames);
    }

    @Override
    public WordInfoExt copy() {
        // A fresh caption is built from the text first, because copyTo only sets fields and the id
        // on a caption that already exists.
        WordInfoExt info = new WordInfoExt(getText());
        copyTo(info);
        return info;
    }
}

package com.pelvovik.demo.text.bean;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.models.AnimationObject;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;

import java.util.List;

/**
 * 动画字幕: a line's caption as measured (its rect, fractions of the preview) and timed (seconds),
 * and the key frames that move an earlier caption up as this line comes in. Ordered by start.
 */
public class AnimNode implements Comparable<AnimNode> {
    private final TextNode mNode;
    private final WordInfoExt mWord;
    private final RectF mRect;

    public AnimNode(TextNode node, WordInfoExt word, RectF rect) {
        mNode = node;
        mWord = word;
        mRect = new RectF(rect);
    }

    public RectF getShowRectF() {
        return mRect;
    }

    /** Lines all stand on one baseline: the rect moved so its bottom is there. */
    public void offsetTo(float bottom) {
        mRect.offset(0, bottom - mRect.bottom);
    }

    public float getStartTime() {
        return mNode.getBegin();
    }

    public float getEndTime() {
        return mNode.getEnd();
    }

    public float getDuration() {
        return getEndTime() - getStartTime();
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(mNode.getText()) || mNode.getText().trim().isEmpty();
    }

    /** The caption where it appears, at its own start. */
    public AnimationObject getCurrentAnim() {
        return new AnimationObject().setAtTime(0).setShowPointFs(new PointF(mRect.left, mRect.top),
                new PointF(mRect.right, mRect.top), new PointF(mRect.left, mRect.bottom), new PointF(mRect.right, mRect.bottom));
    }

    /**
     * The key frame of an earlier caption (that started at itemStart) when this line comes in: it
     * rises by this line's height (by more when bigger), and with anim 2 shrinks a fifth, with
     * anim 3 fades by half.
     */
    public AnimationObject getNextAnim(AnimationObject from, int anim, boolean bigger, float itemStart, float asp) {
        PointF[] p = from.getShowPointFs();
        float rise = mRect.height() * (bigger ? 1.2f : 1f), scale = anim == 2 ? 0.8f : 1f;
        float cx = (p[0].x + p[1].x) / 2, halfW = (p[1].x - p[0].x) * scale / 2;
        float bottom = p[2].y - rise, top = bottom - (p[2].y - p[0].y) * scale;
        return new AnimationObject().setAtTime(getStartTime() - itemStart)
                .setAlpha(anim == 3 ? from.getAlpha() / 2 : from.getAlpha())
                .setShowPointFs(new PointF(cx - halfW, top), new PointF(cx + halfW, top),
                        new PointF(cx - halfW, bottom), new PointF(cx + halfW, bottom));
    }

    /** The caption for the video: shown from its start until end (seconds), moving by the key frames. */
    public WordInfoExt keyframes(float end, List<AnimationObject> list) {
        mWord.refreshShow(mRect);
        mWord.setTimeline(Math.round(getStartTime() * 1000), Math.round(end * 1000));
        mWord.setKeyFrames(list);
        return mWord;
    }

    @Override
    public int compareTo(AnimNode o) {
        return Float.compare(getStartTime(), o.getStartTime());
    }
}

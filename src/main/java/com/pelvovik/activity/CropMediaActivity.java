/*
 * Hands the media's extras to a CropView, which draws the picture turned and flipped inside the
 * view and keeps the crop box in screen pixels. The view turns that box back into fractions of the
 * untransformed media when asked, and runs the same steps in reverse to place a starting crop.
 * Dragging the trim bar only records seconds; the video frame is decoded again once the drag ends.
 * On confirm the incoming extras are copied and the edited values overwrite them, and for a clip
 * the untransformed cut is turned and mirrored into a new PNG.
 */
package com.pelvovik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.models.FlipType;
import com.pelvovik.R;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.PathUtils;

/**
 * 裁剪: the picture (a video's frame at its trim start) under a crop box that is moved and resized,
 * at the page's aspect ratio ("asp" width / height) or free (0), starting at the media's crop ("crop")
 * when given; 旋转 by 90°, 翻转, and for a video longer than the page its trim start ("trimMax" s).
 * 确定 answers the extras given with the crop (0..1 of the media), angle, flip and trim start (s);
 * for a picture clip ("clip") the cut part is written as a new picture whose path is answered. Back
 * answers nothing.
 */
public class CropMediaActivity extends BaseActivity {
    private CropView mCrop;
    /**
     * Seconds into the video the frame is taken at; it starts from the "trimStart" extra (0 when
     * absent) and follows the bar.
     */
    private float mTrimStart;

    /**
     * Builds the launch intent with the media path, its size in pixels (0 lets the view use the
     * decoded picture's) and the aspect ratio; the other extras read in onCreate are not set here.
     */
    public static Intent intent(Context context, String path, int width, int height, float asp) {
        return new Intent(context, CropMediaActivity.class).putExtra("path", path).putExtra("width", width)
                .putExtra("height", height).putExtra("asp", asp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_media);
        Intent in = getIntent();
        // An absent flip means none; any other value must be a FlipType name or valueOf throws.
        String flip = in.getStringExtra("flip");
        mTrimStart = in.getFloatExtra("trimStart", 0);
        mCrop = $(R.id.cropView);
        mCrop.set(frame(), in.getIntExtra("width", 0), in.getIntExtra("height", 0), in.getFloatExtra("asp", 0),
                in.getIntExtra("angle", 0), flip == null ? FlipType.FLIP_NONE : FlipType.valueOf(flip),
                in.getParcelableExtra("crop"));
        $(R.id.btnRotate).setOnClickListener(v -> mCrop.rotate());
        $(R.id.btnFlip).setOnClickListener(v -> mCrop.flip());
        $(R.id.btnSure).setOnClickListener(v -> onSure());
        // The bar counts tenths of a second: a 12.34 s maximum gives 123 steps, and a 1.5 s start
        // sits at step 15.
        float trimMax = in.getFloatExtra("trimMax", 0);
        if (trimMax > 0) {
            SeekBar bar = $(R.id.sbTrim);
            bar.setVisibility(View.VISIBLE);
            bar.setMax(Math.round(trimMax * 10));
            bar.setProgress(Math.round(mTrimStart * 10));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only the time is stored while dragging; the frame is decoded once, on
                    // release.
                    mTrimStart = progress / 10f;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The box is left where it was, so the crop carries over to the new frame.
                    mCrop.mBitmap = frame();
                    mCrop.invalidate();
                }
            });
        }
    }

    /** The picture, or the video's frame at the trim start; null when it cannot be decoded. */
    private Bitmap frame() {
        String path = getIntent().getStringExtra("path");
        // Anything without a true "video" extra is decoded as a picture.
        if (!getIntent().getBooleanExtra("video", false)) {
            return BitmapExFactory.decodeFile(path, 4096);
        }
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            // getFrameAtTime takes microseconds, so a 1.5 s start asks for 1500000. Any failure
            // gives null, and the view then draws a grey placeholder.
            return retriever.getFrameAtTime(Math.round(mTrimStart * 1000000L));
        } catch (Exception e) {
            return null;
        }
    }

    private void onSure() {
        // The crop is in fractions of the untransformed media, so it holds whatever size the
        // picture is decoded at.
        RectF crop = mCrop.getCrop();
        // Copying the incoming extras first keeps ones such as "path", "video" and "clip"; the
        // edited values then overwrite their keys.
        Intent data = new Intent().putExtras(getIntent()).putExtra("crop", crop).putExtra("angle", mCrop.mAngle)
                .putExtra("flip", mCrop.getFlip().name()).putExtra("trimStart", mTrimStart);
        if (getIntent().getBooleanExtra("clip", false)) {
            Bitmap bitmap = mCrop.mBitmap;
            // With no decoded picture there is nothing to cut; finishing without setResult leaves
            // the caller a cancelled result.
            if (bitmap == null) {
                finish();
                return;
            }
            Rect cut = new Rect();
            // Fractions scale to pixels of the decoded bitmap: crop (0.25, 0, 0.75, 1) on an
            // 800×600 picture cuts Rect(200, 0, 600, 600).
            new RectF(crop.left * bitmap.getWidth(), crop.top * bitmap.getHeight(), crop.right * bitmap.getWidth(),
                    crop.bottom * bitmap.getHeight()).round(cut);
            // The cut is taken unturned, so the matrix turns it and then mirrors it as the view
            // shows it; createBitmap applies the matrix with filtering.
            Matrix matrix = new Matrix();
            matrix.postRotate(mCrop.mAngle);
            matrix.postScale(mCrop.mFlipH ? -1 : 1, mCrop.mFlipV ? -1 : 1);
            String path = PathUtils.getTempFileNameForSdcard("clip", "png");
            // On a failed save a toast shows and the screen stays open with no result set.
            if (!BitmapUtils.saveBitmapToFile(Bitmap.createBitmap(bitmap, cut.left, cut.top, cut.width(), cut.height(), matrix, true), path)) {
                onToast(R.string.add_failed);
                return;
            }
            // The new picture's path replaces the copied source "path".
            data.putExtra("path", path);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /** The picture turned and flipped as it will show, fitted in the view, with the crop box over it. */
    public static class CropView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * mImage is where the turned picture lies on screen; mBox is the crop box, in view pixels.
         */
        private final RectF mImage = new RectF(), mBox = new RectF();
        /** the crop (0..1 of the media) the box starts at until 旋转; null for the largest box */
        private RectF mStart;
        /**
         * Package-visible so the activity can swap in a new frame and read it for the cut.
         */
        Bitmap mBitmap;
        /**
         * The media's size before turning, in pixels; 0 while unknown.
         */
        private int mWidth, mHeight;
        private float mAsp;
        int mAngle;
        boolean mFlipH, mFlipV;
        /** what the touch moves: a corner (0 top left, clockwise to 3), the box (4), nothing (-1) */
        private int mGrab = -1;
        /**
         * The last touch point, so each move shifts the box by the step since the previous event.
         */
        private float mX, mY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /** The size is the bitmap's when not given. */
        void set(Bitmap bitmap, int width, int height, float asp, int angle, FlipType flip, RectF crop) {
            mBitmap = bitmap;
            // A size of 0 or less falls back to the bitmap's own; with no bitmap either it stays 0
            // and fit lays out nothing.
            mWidth = width > 0 || bitmap == null ? width : bitmap.getWidth();
            mHeight = height > 0 || bitmap == null ? height : bitmap.getHeight();
            mAsp = asp;
            mAngle = angle;
            mFlipH = flip == FlipType.FLIP_HORIZONTAL || flip == FlipType.FLIP_BOTH;
            mFlipV = flip == FlipType.FLIP_VERTICAL || flip == FlipType.FLIP_BOTH;
            mStart = crop;
            // fit may run before layout, when the view has no size yet; onSizeChanged runs it
            // again.
            fit();
        }

        void rotate() {
            // Each turn adds 90° clockwise, wrapping 270 back to 0; the starting crop is dropped,
            // so the box resets to the largest at the aspect.
            mAngle = (mAngle + 90) % 360;
            mStart = null;
            fit();
        }

        void flip() {
            mFlipH = !mFlipH;
            // Mirrors the box about the picture's vertical middle so it covers the same part:
            // picture 100..500 with box 150..250 becomes 350..450. A vertical flip comes only from
            // the extra.
            mBox.set(mImage.left + mImage.right - mBox.right, mBox.top, mImage.left + mImage.right - mBox.left, mBox.bottom);
            invalidate();
        }

        FlipType getFlip() {
            return mFlipH ? (mFlipV ? FlipType.FLIP_BOTH : FlipType.FLIP_HORIZONTAL) : (mFlipV ? FlipType.FLIP_VERTICAL : FlipType.FLIP_NONE);
        }

        /** The crop box on screen. */
        public RectF getBox() {
            return mBox;
        }

        /** The box as a part (0..1) of the picture before it is turned and flipped. */
        RectF getCrop() {
            // Box to fractions of the shown picture, then the view's steps undone in reverse: the
            // flips first, then one counter-clockwise quarter turn per 90°.
            RectF d = new RectF((mBox.left - mImage.left) / mImage.width(), (mBox.top - mImage.top) / mImage.height(),
                    (mBox.right - mImage.left) / mImage.width(), (mBox.bottom - mImage.top) / mImage.height());
            if (mFlipH) d.set(1 - d.right, d.top, 1 - d.left, d.bottom);
            if (mFlipV) d.set(d.left, 1 - d.bottom, d.right, 1 - d.top);
            for (int a = mAngle; a > 0; a -= 90) {
                // At 90° the left half of the shown picture, (0, 0, 0.5, 1), becomes (0, 0.5, 1,
                // 1): the source's bottom half, which the turn had moved to the left.
                d.set(d.top, 1 - d.right, d.bottom, 1 - d.left);
            }
            // Keeps only the part inside 0..1, trimming a box that reaches past the picture.
            d.intersect(0, 0, 1, 1);
            return d;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Picture and box are laid out again at the new size; a dragged box is not kept.
            fit();
        }

        /**
         * The picture in the middle as large as fits; the box the largest of its aspect ratio on it, or
         * at the starting crop (getCrop undone).
         */
        private void fit() {
            // A quarter turn swaps the shown width and height.
            boolean side = mAngle % 180 != 0;
            float w = side ? mHeight : mWidth, h = side ? mWidth : mHeight, pad = 16 * getResources().getDisplayMetrics().density;
            // Largest scale leaving 16 dp on each side: at density 3, a 1080×1920 view and
            // 1920×1080 media give min(984/1920, 1824/1080) = 0.5125, so the picture shows
            // 984×553.5.
            float scale = Math.min((getWidth() - 2 * pad) / w, (getHeight() - 2 * pad) / h);
            // No media size, no view size yet, or a view smaller than the padding leaves the
            // layout untouched.
            if (w <= 0 || h <= 0 || scale <= 0) {
                return;
            }
            mImage.set(0, 0, w * scale, h * scale);
            mImage.offset((getWidth() - mImage.width()) / 2, (getHeight() - mImage.height()) / 2);
            float bw = mImage.width(), bh = mImage.height();
            // The box takes the full picture on the tighter side: at aspect 1 the 984×553.5
            // picture gets a 553.5 square. Aspect 0 keeps the whole picture.
            if (mAsp > 0 && bw / bh > mAsp) {
                bw = bh * mAsp;
            } else if (mAsp > 0) {
                bh = bw / mAsp;
            }
            mBox.set(mImage.centerX() - bw / 2, mImage.centerY() - bh / 2, mImage.centerX() + bw / 2, mImage.centerY() + bh / 2);
            if (mStart != null) {
                RectF d = new RectF(mStart);
                // getCrop in reverse: each quarter turn maps (l, t, r, b) to (1−b, l, 1−t, r),
                // then the vertical and horizontal flips; the starting crop replaces the aspect
                // box and is not held to the aspect.
                for (int a = mAngle; a > 0; a -= 90) {
                    d.set(1 - d.bottom, d.left, 1 - d.top, d.right);
                }
                if (mFlipV) d.set(d.left, 1 - d.bottom, d.right, 1 - d.top);
                if (mFlipH) d.set(1 - d.right, d.top, 1 - d.left, d.bottom);
                mBox.set(mImage.left + d.left * mImage.width(), mImage.top + d.top * mImage.height(),
                        mImage.left + d.right * mImage.width(), mImage.top + d.bottom * mImage.height());
            }
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Corners win over the inside: a corner within 24 dp of the touch is grabbed, the
                // last one checked when several are near.
                float reach = 24 * getResources().getDisplayMetrics().density;
                mGrab = mBox.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    // Corners 0 and 3 are on the left, 0 and 1 on top.
                    if (Math.hypot(x - (i == 0 || i == 3 ? mBox.left : mBox.right), y - (i < 2 ? mBox.top : mBox.bottom)) < reach) {
                        mGrab = i;
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && mGrab == 4) {
                // The step is clamped so the box stays inside the picture: with 10 px left to the
                // picture's right edge, a 30 px drag right moves it 10.
                mBox.offset(Math.max(mImage.left - mBox.left, Math.min(mImage.right - mBox.right, x - mX)),
                        Math.max(mImage.top - mBox.top, Math.min(mImage.bottom - mBox.bottom, y - mY)));
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && mGrab >= 0) {
                resize(x, y);
            }
            // Recorded on every event, so the first move after a down measures from the down
            // point.
            mX = x;
            mY = y;
            invalidate();
            // Taking every event keeps the rest of the gesture coming to this view.
            return true;
        }

        /** The grabbed corner to the point, the opposite one staying, within the picture and at the aspect. */
        private void resize(float x, float y) {
            boolean left = mGrab == 0 || mGrab == 3, top = mGrab < 2;
            float ox = left ? mBox.right : mBox.left, oy = top ? mBox.bottom : mBox.top, least = 32 * getResources().getDisplayMetrics().density;
            // Each side is the distance from the fixed corner, capped by the room to the picture's
            // edge on the grabbed side and floored at 32 dp; a finger past the fixed corner still
            // grows the box towards the grabbed side.
            float w = Math.max(least, Math.min(Math.abs(x - ox), left ? ox - mImage.left : mImage.right - ox));
            float h = Math.max(least, Math.min(Math.abs(y - oy), top ? oy - mImage.top : mImage.bottom - oy));
            // At the aspect the longer side is cut: w 300 and h 100 at aspect 1 give 100×100.
            if (mAsp > 0 && w / h > mAsp) {
                w = h * mAsp;
            } else if (mAsp > 0) {
                h = w / mAsp;
            }
            mBox.set(left ? ox - w : ox, top ? oy - h : oy, left ? ox : ox + w, top ? oy : oy + h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mImage.isEmpty()) {
                return;
            }
            // The media drawn at its own pixel size around the origin; the canvas scale fits it to
            // mImage.
            RectF picture = new RectF(-mWidth / 2f, -mHeight / 2f, mWidth / 2f, mHeight / 2f);
            // At a quarter turn the media's width shows as mImage's height.
            float scale = (mAngle % 180 == 0 ? mImage.width() : mImage.height()) / mWidth;
            canvas.save();
            // These act on the picture in reverse order: turned first, then mirrored, then moved
            // to the middle, which is what getCrop undoes.
            canvas.translate(mImage.centerX(), mImage.centerY());
            canvas.scale(mFlipH ? -scale : scale, mFlipV ? -scale : scale);
            canvas.rotate(mAngle);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.DKGRAY);
            // The grey paint fills the picture's place when no frame could be decoded.
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, null, picture, mPaint);
            } else {
                canvas.drawRect(picture, mPaint);
            }
            canvas.restore();
            canvas.save();
            // Everything outside the box is dimmed with translucent black, then the box gets a
            // white 2 dp outline.
            canvas.clipOutRect(mBox);
            mPaint.setColor(0x99000000);
            canvas.drawRect(mImage, mPaint);
            canvas.restore();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(mBox, mPaint);
        }
    }
}

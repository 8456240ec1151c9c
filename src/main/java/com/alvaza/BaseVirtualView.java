/*
 * Hosts a playback surface (internalView) inside a FrameLayout and stacks a centred preview layer,
 * which holds a caption layer, on top of it. The constructor initialises the core if needed and
 * reads the transparent flag and android:background from XML to pick the surface background. It
 * also registers a local broadcast receiver that forwards serialized custom filters to
 * registerCustomFilter, and wires frame-shot callbacks for VirtualVideoView instances. Most
 * setters store a field and pass the value straight to internalView, so getters report the last
 * value set rather than querying the surface. Subclasses must assign extVirtualView before
 * cleanUp, reset or the package-private helpers run, because each of them dereferences it.
 */
package com.alvaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.Refreshable;
import com.alvaza.utils.Log;

import extview.ExtVirtualView;

import core.CoreInitializer;
import core.LocalBroadcaster;

public abstract class BaseVirtualView<T extends ExtVirtualView> extends FrameLayout implements Refreshable {

  /**
   * Seek option codes exposed to callers; the values are not consecutive, since 4 follows 1.
   */
  public static final int SEEK_OPTION_CLOSEST_SYNC = 0;
  public static final int SEEK_OPTION_CLOSEST = 1;
  public static final int SEEK_OPTION_NONE_CHECK_DUPLICATE = 4;
  /**
   * 内部视图对象类
   */
  protected final EnhancePlaybackView internalView;
  /**
   * Never assigned in this class; a subclass supplies it, and cleanUp, reset, releaseExtView,
   * addVisual and replaceVisual call it without a null check.
   */
  protected T extVirtualView;
  /**
   * 画面裁剪模式。
   */
  protected AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
  /**
   * Added after internalView, so it draws above the surface; it is centred with wrap-content
   * height and contains wordLayout.
   */
  protected PreviewFrameLayout previewLayout;
  /**
   * Namespace used to read android:background straight from the AttributeSet, bypassing the
   * styleable.
   */
  private final String androidNamespace = "http://schemas.android.com/apk/res/android";
  /**
   * Stays 0 until setPreviewAspectRatio is called.
   */
  private float previewAspectRatio = 0;
  /**
   * Sentinel meaning that no background colour could be read from XML.
   */
  private final int unsetColor = Integer.MIN_VALUE;
  /**
   * 0 means unset; getPreviewMaxWH then reports 1080 instead.
   */
  private int previewMaxWH = 0;
  protected boolean viewBGHolderEnabled = false;
  /**
   * Mirrors the last setPositionAndScale value and goes back to 1 in resetPositionAndScale.
   */
  private float scale = 1.0f;
  /**
   * Records only what setBackgroundColor sets; setViewBackgroundColor does not update it.
   */
  private int backgroundColor;
  /**
   * Fills previewLayout; removeCaptionsOutside treats children tagged with a CaptionObject as
   * captions and removes every other child.
   */
  private FrameLayout wordLayout;
  private boolean viewZoomEnabled = false;
  /**
   * Matches the only action that customFilterReceiver acts on.
   */
  private IntentFilter actionFilter = new IntentFilter(
      "action_register_custom_filter");

  /**
   * Registered in the constructor on LocalBroadcaster and unregistered in cleanUp.
   */
  private BroadcastReceiver customFilterReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (TextUtils.equals(intent.getAction(), "action_register_custom_filter")) {
        VisualCustomFilter m = (VisualCustomFilter) intent
            .getSerializableExtra("_custom_filter");
        // A broadcast without a usable "_custom_filter" extra is ignored.
        if (m != null)
          registerCustomFilter(m);
      }
    }

  };
  /**
   * Guards shotPending, which queryFrameShot reads and onFrameReady clears from renderer
   * callbacks.
   */
  private final Object frameLock = new Object();
  /**
   * Attached to the renderer in onCreated, and only for VirtualVideoView instances.
   */
  private SurfaceRenderer.FrameShotListener frameShotListener = new SurfaceRenderer.FrameShotListener() {

    @Override
    public void onFrameReady(SurfaceRenderer renderer, final Bitmap bmp) {
      synchronized (frameLock) {
        // Clearing the flag under the lock makes the next queryFrameShot return 0, so the renderer
        // stops grabbing frames.
        shotPending = false;
      }
      // The bitmap reaches onFrameShot through ThreadPoolUtils.executeEx rather than inside the
      // renderer callback.
      ThreadPoolUtils.executeEx(new Runnable() {

        @Override
        public void run() {
          onFrameShot(bmp);
        }
      });
    }
  };
  /**
   * 是否已尝试提交截图
   */
  boolean shotPending;

  public BaseVirtualView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The first view built triggers core initialisation; if it fails, the exception is only
    // printed and construction continues.
    if (!CoreHelper.isInitialized()) {
      try {
        CoreInitializer.initialize(context);
      } catch (InitializeException e) {
        e.printStackTrace();
      }
    }
    boolean transparent;
    int color;
    // A view built from code (attrs null) gets transparent false and an unset colour, which
    // becomes opaque black below.
    if (attrs != null) {
      transparent = false;
      try {
        TypedArray array = context.obtainStyledAttributes(attrs, com.alvaza.pkt.R.styleable.VEVirtualView);
        transparent = array.getBoolean(com.alvaza.pkt.R.styleable.VEVirtualView_transparent, false);
        array.recycle();
        // android:background may be a color resource or a literal color
        int backgroundRes = attrs.getAttributeResourceValue(androidNamespace, "background", unsetColor);
        // A resource reference is resolved through getColor; otherwise the attribute is read as a
        // literal int. A RuntimeException from either path falls back to the unset sentinel.
        if (backgroundRes != unsetColor) {
          color = getResources().getColor(backgroundRes);
        } else {
          color = attrs.getAttributeIntValue(androidNamespace, "background", unsetColor);
        }
      } catch (RuntimeException e) {
        color = unsetColor;
      }
    } else {
      color = unsetColor;
      transparent = false;
    }
    // The surface is created with the transparent flag before any background is applied to it.
    internalView = new EnhancePlaybackView(context, attrs, transparent);
    // Transparent mode puts the surface on top and calls the overridden setBackgroundColor(0). The
    // view background becomes the XML colour, or 0 when none was given.
    if (transparent) {
      internalView.setZOrderOnTop(true);
      setBackgroundColor(0);
      setViewBackgroundColor(color != unsetColor ? color : 0);
    } else {
      // Opaque mode defaults to 0xFF000000, opaque black, when XML gave no colour.
      setViewBackgroundColor(color == unsetColor ? 0xFF000000 : color);
    }
    LocalBroadcaster.getInstance().registerReceiver(customFilterReceiver, actionFilter);
    // Frame-shot wiring applies only when the concrete view is a VirtualVideoView.
    if (this instanceof VirtualVideoView) {
      bindRendererState();
    }
    // internalView is added first, so previewLayout (added below) is drawn above it.
    addView(internalView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));
    previewLayout = new PreviewFrameLayout(context, null);
    wordLayout = new FrameLayout(context);
    FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    previewParams.gravity = Gravity.CENTER;
    FrameLayout.LayoutParams wordParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    previewLayout.addView(wordLayout, wordParams);
    addView(previewLayout, previewParams);
    // Passes the software decoder area from CoreHelper to the surface.
    internalView.setSWDecoderSize(CoreHelper.getSWDecoderArea());
  }

  /**
   * 销毁SKD环境(保留界面)
   */
  public void cleanUp() {
    Log.i("AlvaZa(BaseVirtualView)", "cleanUp ");
    // Unregisters the receiver added in the constructor, then resets the ext view, releases the
    // surface and restores the default fit mode.
    LocalBroadcaster.getInstance().unregisterReceiver(customFilterReceiver);
    extVirtualView.reset();
    internalView.release();
    aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
  }

  /**
   * 打开预览视频的背景
   */
  public void enableViewBGHolder(boolean enabled) {
    viewBGHolderEnabled = enabled;
  }

  /**
   * 启用view上的缩放
   *
   * @param enabled true - 启用 false-禁用
   */
  public void enableViewZoom(boolean enabled) {
    viewZoomEnabled = enabled;
    internalView.setZoomEnabled(enabled);
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      // Runs cleanUp when the object is collected; the finally block still calls super.finalize if
      // cleanUp throws.
      cleanUp();
    } finally {
      super.finalize();
    }

  }

  /**
   * @return 画面裁剪模式
   */
  public AspectRatioFitMode getAspectRatioFitMode() {
    return aspectRatioFitMode;
  }

  /**
   * @return 设置的view的背景颜色
   */
  public int getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * @return 内部对象ExtVirtualView
   */
  public T getExtVirtualView() {
    return extVirtualView;
  }

  /**
   * @return 内部视图对象
   */
  public final EnhancePlaybackView getInternalView() {
    return internalView;
  }

  /**
   * 获取预览位置
   *
   * @return 位置信息
   */
  public Point getPosition() {
    return internalView.getPosition();
  }

  /**
   * @return 预览宽高比
   */
  public float getPreviewAspectRatio() {
    return previewAspectRatio;
  }

  /**
   * 预览窗 高度
   *
   * @return 预览窗口的高度
   */
  public int getPreviewHeight() {
    return internalView.getVideoHeight();
  }

  /**
   * 预览分辨率长边
   *
   * @return 预览的最大WH, 默认值1080
   */
  public int getPreviewMaxWH() {
    // A zero or negative value counts as unset and reports 1080. For example,
    // setPreviewAspectRatio(1.5f) stores 0 here, so 1080 is returned.
    if (previewMaxWH > 0) {
      return previewMaxWH;
    }
    return 1080;
  }

  /**
   * 预览窗获 宽度
   *
   * @return 预览窗口的宽度
   */
  public int getPreviewWidth() {
    return internalView.getVideoWidth();
  }

  /**
   * InternalView上画面相对视图的大小
   *
   * @return 视图的缩放尺寸
   * @see #setPositionAndScale(int, int, float)
   */
  public float getScale() {
    return scale;
  }

  /**
   * internalView的尺寸大小
   *
   * @return 视图的尺寸大小
   */
  public BaseVirtual.Size getVirtualViewSize() {
    // Wraps the editor view size in a new Size object on each call.
    return new BaseVirtual.Size(internalView.getEditorViewSize());
  }

  public FrameLayout getWordLayout() {
    return wordLayout;
  }

  /**
   * 获取当前是否已装配完成
   *
   * @return ture 装配完成 false 尚未装配成功
   */
  public boolean isBuilt() {
    return internalView.isBuilt();
  }

  /**
   * @return 预览视频是否开启背景区域显示
   * @see #enableViewBGHolder(boolean)
   */
  public boolean isEnableViewBGHolder() {
    return viewBGHolderEnabled;
  }

  /**
   * @return 视图是否可以缩放
   */
  public boolean isViewZoomEnabled() {
    return viewZoomEnabled;
  }

  @Override
  public void refresh() {
    internalView.refresh();
  }

  /**
   * 注册“自定义的滤镜动画”接口对象。
   *
   * @param filter 自定义的滤镜动画实例
   * @return 注册标识ID
   */
  public int registerCustomFilter(VisualCustomFilter filter) {
    // Passes the filter's internal object to the surface and returns the ID the surface assigns.
    return internalView.registerCustomFilter(filter.getFilterInternl());
  }

  /**
   * 重置状态(保留界面)
   */
  public void reset() {
    // Resets the surface first, then the ext view.
    internalView.reset();
    extVirtualView.reset();
  }

  /**
   * 重置视频画面位置，重置缩放比例为1；
   */
  public void resetPositionAndScale() {
    scale = 1.0f;
    internalView.resetPositionAndScale();
  }

  /**
   * 设置视频裁剪模式<br/>
   * <p/>
   * <pre>
   * 请参考{@link AspectRatioFitMode}
   * </pre>
   *
   * @param aspectRatioFitModel 画面裁剪模式
   */
  public void setAspectRatioFitMode(AspectRatioFitMode aspectRatioFitModel) {
    // Null is logged as "null".
    Log.i("AlvaZa(BaseVirtualView)", "AspectRatioFitMode :"
        + (aspectRatioFitModel != null ? aspectRatioFitModel : "null"));
    aspectRatioFitMode = aspectRatioFitModel;
    // Maps IGNORE to 0, KEEP to 1 and KEEP_EXPANDING to 2. Null or any other value is stored in
    // the field but leaves the surface's layout mode unchanged.
    if (aspectRatioFitModel == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
      internalView.setLayoutMode(0);
    } else if (aspectRatioFitModel == AspectRatioFitMode.KEEP_ASPECTRATIO) {
      internalView.setLayoutMode(1);
    } else if (aspectRatioFitModel == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
      internalView.setLayoutMode(2);
    }
  }

  @Override
  public void setBackgroundColor(int color) {
    // Overrides View.setBackgroundColor without calling super, so the FrameLayout's own background
    // stays as it was; the colour goes only to internalView and the field.
    backgroundColor = color;
    internalView.setBackgroundColor(color);

  }

  /**
   * 返回播放信息的回调
   *
   * @param listener 播信息的回调接口
   */
  public void setOnInfoListener(final PlayerControl.OnInfoListener listener) {
    // Null clears the listener; otherwise the adapter drops the editor argument and returns the
    // caller's result.
    if (listener == null) {
      internalView.setOnInfoListener(null);
    } else {
      internalView.setOnInfoListener(new EnhanceVideoEditor.OnInfoListener() {
        @Override
        public boolean onInfo(EnhanceVideoEditor ve, int what, int arg1, Object extra) {
          return listener.onInfo(what, arg1, extra);
        }
      });
    }
  }

  /**
   * 设置预览画面的缩放比例和缩放后的左上角(x,y)的坐标
   */
  public void setPositionAndScale(int x, int y, float scale) {
    // The field mirrors the scale so that getScale needn't query the surface.
    this.scale = scale;
    internalView.setPositionAndScale(x, y, scale);
  }

  /**
   * 设置界面比例
   *
   * @param aspectRatio 界面显示照片的比例
   * @see #setPreviewAspectRatio(int, float)
   */
  public void setPreviewAspectRatio(float aspectRatio) {
    // Passes max 0, so previewMaxWH becomes 0, setMaximumWH is skipped and getPreviewMaxWH reports
    // 1080.
    setPreviewAspectRatio(0, aspectRatio);
  }

  /**
   * 预览帧率,限制在0到30之间
   *
   * @param frame 帧率
   */
  public void setPreviewFrameRate(int frame) {
    // Clamps to 0..30; for example 60 becomes 30 and -5 becomes 0.
    frame = Math.min(30, Math.max(0, frame));
    internalView.setPreviewFrameRate(frame);
  }

  /**
   * 备注：此颜色设定不会维护视图属性(因为会经常变化)。如有需求请在加载完成后手动设置到视图。
   */
  public void setViewBackgroundColor(int color) {
    // Goes only to the surface; getBackgroundColor does not reflect it.
    internalView.setViewBackgroundColor(color);
  }

  /**
   * 设置视图zorder的位置
   */
  public void setZOrder(boolean onTop, boolean mediaOverlay) {
    // Applies onTop first, then mediaOverlay, both on internalView.
    setZOrderOnTop(onTop);
    setZOrderMediaOverlay(mediaOverlay);
  }

  /**
   * 设置视图zorder的位置
   */
  public void setZOrderMediaOverlay(boolean mediaOverlay) {
    internalView.setZOrderMediaOverlay(mediaOverlay);
  }

  /**
   * 设置视图zorder的位置
   */
  public void setZOrderOnTop(boolean onTop) {
    internalView.setZOrderOnTop(onTop);
  }

  private void bindRendererState() {
    // queryFrameShot returns 1 while shotPending is true, which asks the renderer to grab a frame.
    // onCreated attaches frameShotListener, and the other callbacks do nothing.
    internalView.setRendererStateListener(new SurfaceRenderer.RendererStateListener() {

      /**
       * @return 0:ignore; 1:need do grab frame task.
       */
      @Override
      public int queryFrameShot(SurfaceRenderer renderer) {
        synchronized (frameLock) {
          if (shotPending) {
            return 1;
          } else {
            return 0;
          }
        }
      }

      @Override
      public void onCreated(SurfaceRenderer renderer) {
        renderer.setFrameShotListener(frameShotListener);
      }

      @Override
      public void onFrameRendered(SurfaceRenderer renderer, long pts) {

      }

      @Override
      public void onSizeChanged(SurfaceRenderer renderer, int width, int height) {

      }

      @Override
      public void onStateChanged(SurfaceRenderer renderer) {
      }
    });
  }

  /**
   * 字幕不在当前进度内时退出编辑模式，非字幕的子视图直接移除
   */
  protected void removeCaptionsOutside(float currentProgress) {
    int childCount = wordLayout.getChildCount();
    View child;
    Object tag;
    CaptionObject word;
    // Walks backwards because removeView shifts later indices. With children 0..2, removing child
    // 2 leaves 0 and 1 in place.
    for (int i = childCount - 1; i >= 0; i--) {
      child = wordLayout.getChildAt(i);
      if (child == null)
        continue;
      tag = child.getTag();
      if (tag instanceof CaptionObject) {
        word = (CaptionObject) tag;
        // A caption spanning 2.0 to 5.0 at progress 6.0 leaves edit mode but stays attached; at
        // progress 3.0 it is untouched.
        if (!(word.getTimelineStart() <= currentProgress
            && currentProgress <= word.getTimelineEnd())) {
          word.quitEditCaptionMode(false, false);
        }
      } else {
        // Any child not tagged with a CaptionObject is removed outright.
        wordLayout.removeView(child);
      }
    }
  }

  /**
   * 设置预览的最大宽高和预览比例
   *
   * @param maxWidthAndHeight 预览窗口的最大宽高
   * @param previewAspectRatio 视频显示的窗口比例
   */
  public void setPreviewAspectRatio(int maxWidthAndHeight, float previewAspectRatio) {
    LogUtil.i("AlvaZa(BaseVirtualView)",
        "setPreviewAspectRatio:" + previewAspectRatio + " " + maxWidthAndHeight);
    // Caps the value at 4096, so 5000 becomes 4096. Zero or negative values are stored as given,
    // and setMaximumWH is then skipped.
    previewMaxWH = Math.min(maxWidthAndHeight, 4096);
    // The aspect ratio always reaches the surface, even when no maximum is applied.
    internalView.setFixedAspectRatio(previewAspectRatio);
    if (previewMaxWH > 0) {
      internalView.setMaximumWH(previewMaxWH);
    }
    this.previewAspectRatio = previewAspectRatio;

  }

  /**
   * 截图回调
   *
   * @param frameBmp 屏幕画面
   */
  public void onFrameShot(Bitmap frameBmp) {
    // to override
  }

  void releaseExtView() {
    // Releases the ext view only; internalView is untouched.
    extVirtualView.release();
  }

  boolean addVisual(VisualM o, boolean cleanTask) {
    // Delegates to the ext view, which decides whether to clean pending tasks.
    return extVirtualView.addVisual(o, cleanTask);
  }

  boolean replaceVisual(VisualM src, VisualM dst, boolean keepSrcDirection, boolean cleanTask) {
    return extVirtualView.replaceVisual(src, dst, keepSrcDirection, cleanTask);
  }

  void applyRenderParams(int maxWH, float previewAspectRatio, boolean withMaxFlag) {
    // Unlike setPreviewAspectRatio, this neither caps maxWH nor updates previewMaxWH or
    // previewAspectRatio, so the getters keep the earlier values.
    internalView.setMaximumWH(maxWH);
    internalView.setFixedAspectRatio(previewAspectRatio);
    internalView.setCalcSquare(withMaxFlag);
  }
}

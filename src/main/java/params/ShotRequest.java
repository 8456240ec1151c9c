package params;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.alvaza.recorder.api.Callback;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.modal.OverlayConfig;

/**
 * One pending photo: how it is taken (camera picture or rendered frame), its focus state, size,
 * turn and where it is saved.
 */
public class ShotRequest {
    public boolean useCamera;
    public boolean focus;
    public boolean focused;
    public boolean pictureRequested;
    public ShotPictureCallBack callback;
    public OverlayConfig overlay;
    public Camera.Size pictureSize;
    public String savePath;
    public String thumbPath;
    public Bitmap thumbnail;
    public int width;
    public int height;
    public int degree;

    public ShotRequest() {
    }

    public ShotRequest(boolean useCamera, Callback callback, OverlayConfig overlay) {
        this.useCamera = useCamera;
        this.callback = callback;
        this.overlay = overlay;
    }
}

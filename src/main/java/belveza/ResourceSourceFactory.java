package belveza;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

import resource.ResourceRequest;

/**
 * Pictures for AE layers, decoded with their long side at most the size limit: a file, or a
 * media (a video gives the frame at its trim start).
 */
class ResourceSourceFactory {
    static Bitmap create(String path, ResourceRequest request, int sizeLimit) {
        return BitmapExFactory.decodeFile(path, sizeLimit);
    }

    static Bitmap create(MediaObject media, ResourceRequest request, int sizeLimit) {
        if (media.getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
            return create(media.getMediaPath(), request, sizeLimit);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(media.getMediaPath());
            return retriever.getFrameAtTime(Math.round(media.getTrimStart() * 1000000L));
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

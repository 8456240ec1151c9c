/*
 * Keeps an ordered list of picture-in-picture media objects and ties each one to the editor
 * reached through the host context. build records the render size and media settings, releases and
 * resets every held object, then lays each one out against the editor's video objects. Later
 * insert, attach and layout calls reuse those stored values, so build should run before them.
 * Mutating methods lock this helper and then the host, in that order, while list queries take no
 * lock.
 */
package belveza;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;
import com.alvaza.models.internal.MediaSettings;

import mediabuild.EditorBridge.EditorContext;
import mediabuild.PipSupport.MediaObjectUpdater;
import mediabuild.PipSupport.PipLayoutHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PipMediaBuildHelper {

    /**
     * The host supplies the editor and is the lock for every editor-side change; when its editor
     * is null, attach, remove and updateInsertAt change nothing in the editor.
     */
    private final EditorContext editorHost;
    private List<MediaObject> mediaList;
    /**
     * Stored by build and reused by later bind and layout calls; it stays null until build runs.
     */
    private MediaSettings mediaSettings;
    private EnhanceVideoEditor.RenderSize renderSize;

    public PipMediaBuildHelper(EditorContext editorHost) {
        this.editorHost = editorHost;
        this .mediaList = new ArrayList<MediaObject>();
    }

    public void build(Context context, BaseVirtual.Size size, boolean rebuild) {
        renderSize = size;
        List<VideoObject> videoObjects = editorHost.getVideoObjects();
        mediaSettings = editorHost.getMediaSettings();
        // Passing false releases and resets each object but keeps the list, so the loop below lays
        // out the same objects again.
        clearMedia(false);
        int i = 0;
        for (;;) {
            int j = mediaList.size();
            if (i >= j) {
                return;
            }
            MediaObject mediaObject = mediaList.get(i);
            // Objects are laid out in list order, all against the same video objects, size and
            // settings.
            PipLayoutHelper.applyLayout(mediaObject, videoObjects, renderSize, mediaSettings);
            i += 1;
        }
    }

    public List<MediaObject> getMediaList() {
        return mediaList;
    }

    /**
     * Returns the same live list as getMediaList, so a change made through either one is seen by
     * the other and by this helper.
     */
    public List<MediaObject> getMediaItems() {
        return mediaList;
    }

    public VisualM getLastVisual() {
        if (mediaList.size() == 0) {
            return null;
        }
        Pip lastMedia = mediaList.get(mediaList.size() - 1);
        if ((lastMedia instanceof MediaObject))
            return  ((MediaObject)lastMedia).getInternalObj().getTailVisual();
        return lastMedia.getInsertAtImp();
    }

    public VisualM getFirstVisual() {
        if (mediaList.size() == 0) {
            return null;
        }
        // The first visual is the first media's insert point, or null when the list is empty.
        return mediaList.get(0).getInsertAtImp();
    }

    public MediaObject getFirstMedia() {
        if (hasMedia())
            return mediaList.get(0);
        return null;
    }

    public boolean hasMedia() {
        return mediaList.size() > 0;
    }

    public void clearAll() {
        clearMedia(true);
    }

    public int indexOfMedia(MediaObject mediaObject) {
        return mediaList.indexOf(mediaObject);
    }

    public VisualM getVisualAfter(MediaObject mediaObject) {
        if (mediaObject == null) {
            return null;
        }
        int i = mediaList.indexOf(mediaObject);
        // The upper bound makes sure a next entry exists: with three items, index 1 returns item
        // 2's insert point, while index 2 (the last) returns null.
        if ((i >= 0) && (i <= mediaList.size() - 2)) {
            return mediaList.get(i + 1).getInsertAtImp();
        }
        return null;
    }

    /**
     * The contains check means adding an object that is already present keeps a single entry.
     */
    public synchronized void addMedia(MediaObject mediaObject) {
        if (!mediaList.contains(mediaObject)) {
            mediaList.add(mediaObject);
        }
    }

    /**
     * A non-negative index inserts at that position with no duplicate check, and an index past the
     * size throws from List.add; a negative index appends only if the object is absent. Either way
     * the object is then bound with the size and settings stored by build.
     */
    public synchronized void insertMedia(MediaObject mediaObject, VisualM VideoObj, int index, boolean insertBefore, boolean refresh) {
        if (index >= 0) {
            mediaList.add(index, mediaObject);
        } else {
            addMedia(mediaObject);
        }
        MediaObjectUpdater.bindMediaGroup(mediaObject, editorHost, renderSize, mediaSettings, VideoObj, insertBefore, refresh);
    }

    public synchronized void attachMedia(MediaObject mediaObject, VisualM insertAt, boolean insertBefore, int mode, boolean refresh) {
        addMedia(mediaObject);
        synchronized (editorHost) {
            if (editorHost.getEditor() == null) {
                return;
            }
            // Mode 1 redoes only the geometry within the full render rect, for the group if there
            // is one and otherwise for the bound image. Mode 2 rebinds the doodle. Any other mode
            // unbinds and rebinds the whole object with its effects.
            if (mode == 1) {
                MGroup mGroup = mediaObject.getInternalObj().getGroup();
                // Both rects start at the full render size, so 1280x720 gives (0,0,1280,720); rect
                // is a separate copy passed alongside main.
                Rect main = new Rect(0, 0, renderSize.width, renderSize.height);
                Rect rect = new Rect(main);
                if (mGroup != null) {
                    PipRectLayout.layoutGroup(mediaObject, mGroup, mediaObject.getBindedImageObject(), main, rect);
                    mGroup.setNeedRefresh(true);
                } else {
                    PipRectLayout.layoutMedia(mediaObject, mediaObject.getBindedImageObject(), main, rect);
                    mediaObject.getBindedImageObject().setNeedRefresh(true);
                }
                MediaObjectUpdater.refreshMask(mediaObject);
            } else if (mode == 2) {
                MediaObjectUpdater.removeDoodle(editorHost, mediaObject, false);
                MediaObjectUpdater.bindDoodle(editorHost, mediaObject, renderSize, insertAt, insertBefore, refresh);
                MediaObjectUpdater.refreshMask(mediaObject);
            } else {
                // The animations are copied before unbinding, so the rebind receives them as they
                // were.
                List animations = mediaObject.getInternalObj().getAnimationList();
                Object animationsCopy = null;
                if (animations != null) {
                    animationsCopy = new ArrayList(  animations );
                }
                // false keeps the object in the list and drops only its editor binding.
                removeMediaInternal(mediaObject, false, false);
                MediaObjectUpdater.bindMediaObjectWithEffects(editorHost, mediaObject, renderSize, mediaSettings, insertAt, insertBefore, refresh, (List)animationsCopy);
            }
        }
    }

    /**
     * Moves the object's root to a new anchor in the editor and binds its animations again. It
     * returns false only when the root is null; when the editor is null it returns true and
     * changes nothing.
     */
    public boolean updateInsertAt(MediaObject mediaObject, VisualM insertAtBefore, boolean insertBefore, boolean refresh) {
        synchronized (editorHost) {
            if (editorHost.getEditor() != null) {
                VisualM root = mediaObject.getInternalObj().getRoot();
                if (root == null) {
                    Log.e("PIPMediaBuildHelper", "updateInsertAt: root is null ");
                    return false;
                }
                List animations = mediaObject.getInternalObj().getAnimationList();
                List animationsCopy;
                if (animations != null) {
                    animationsCopy = new ArrayList(animations);
                } else {
                    animationsCopy = null;
                }
                // The reset comes after the animations are copied, so they can still be bound
                // again afterward.
                mediaObject.getInternalObj().reset();
                if (insertAtBefore == null) {
                    // With no anchor given, the main object supplies one and true is passed for
                    // the placement flag.
                    VisualM insertAfter = editorHost.getMainObject().getInsertAtAfter(2  );
                    root.insertAt(insertAfter, true, refresh);
                } else {
                    root.insertAt(insertAtBefore, insertBefore, refresh);
                }
                // Animations are bound again only if the object had an animation list.
                if (animations != null)
                    MediaObjectUpdater.bindAnimationEffects(editorHost, animationsCopy, mediaObject, insertBefore, refresh);
            }
        }
        return true;
    }

    public synchronized void removeMedia(MediaObject mediaObject, boolean refresh) {
        removeMediaInternal(mediaObject, true, refresh);
    }

    /**
     * removeFromList is false when attachMedia rebinds an object that must stay listed.
     */
    private synchronized void removeMediaInternal(MediaObject mediaObject, boolean removeFromList, boolean refresh) {
        synchronized (editorHost) {
            if (editorHost.getEditor() == null) {
                return;
            }
            MediaObjectUpdater.unbindMediaObject(editorHost, mediaObject, refresh);
            if (removeFromList) {
                mediaList.remove(mediaObject);
            }
        }
    }

    private synchronized void clearMedia(boolean clearList) {
        Iterator iterator = mediaList.iterator();
        while (iterator.hasNext())
        {
            MediaObject mediaObject = (MediaObject)iterator.next();
            // Each object's internal state is released before the reset below.
            mediaObject.getInternalObj().release();
        }
        if (clearList) {
            mediaList.clear();
        }
        refreshMedia();
    }

    public void refreshMedia() {
        // Unlike clearMedia, this resets the objects without releasing them.
        Iterator iterator = mediaList.iterator();
        while (iterator.hasNext())
            ((MediaObject)iterator.next()).getInternalObj().reset();
    }
}

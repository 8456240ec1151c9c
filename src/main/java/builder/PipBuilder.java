/*
 * Keeps picture-in-picture items in a PipStore in order, working for a BaseVirtual that supplies
 * default insert positions. Nearly every change is dropped until setView has been called.
 * updatePipRefresh re-adds an item by removing it and adding it back near its old index. addPip
 * inserts a new item ahead of a given one. updatePipInsertAt moves an item within the store's list
 * and updates its insert position to match.
 */
package builder;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.Particle;
import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.Log;

import belveza.PipStore;

/**
 * 画中画 特效.
 * 
 * @ClassName: PipBuilder
 */
public class PipBuilder {
    /**
     * Only checked for null: addPip, refreshPip, updatePipRefresh and updatePipInsertAt do nothing
     * until it is set.
     */
    private BaseVirtualView<?> view;
    private PipStore store;
    private BaseVirtual virtual;

    public PipBuilder(PipStore store, BaseVirtual virtual) {
        this.store = store;
        this.virtual = virtual;
    }

    public void setView(BaseVirtualView<?> view) {
        this.view = view;
    }

    public void updatePip(Pip info) {
        updatePipRefresh(info, true);
    }

    public void applyPip(Pip pip) {
        store.removePip(pip);
    }

    /**
     * Requires pip mode, a non-null item and a set view; otherwise it only logs an error. Types
     * outside the supported list are logged with a warning and left in the store.
     */
    public void updatePipRefresh(Pip info, boolean refresh) {
        if (virtual.isEnablePipMode() && info != null && view != null) {
            boolean isEffect = info instanceof EffectInfo;
            boolean supported = isEffect || info instanceof EffectMultiple
                    || info instanceof Particle || info instanceof Doodle
                    || info instanceof PEImageObject
                    || info instanceof MediaObject
                    || info instanceof CaptionLiteObject;
            if (supported) {
                VisualM at = null;
                int index = -1;
                if (virtual.isEnablePipMode()) {
                    // The index is read before removePip, so the item can be put back near where
                    // it was.
                    index = (store.indexOf(info));

                }
                store.removePip(info);

                // Example: an item at index 2 is re-added at the insert position the store gives
                // for index 3, or at the virtual's position 4 if that is null. An item that was
                // not in the store goes to the generic addPip with no position.
                if (index >= 0) {
                    at = store.getInsertAtIndex(index + 1);
                    if (at == null)
                        at = virtual.getInsertAt(4);

                    // The first matching branch wins, so PEImageObject is tested before
                    // MediaObject and EffectMultiple before EffectInfo.
                    if (info instanceof PEImageObject) {
                        PEImageObject mo = (PEImageObject) info;
                        store.addImage(mo, at, false, 0, refresh);
                    } else if (info instanceof MediaObject) {
                        MediaObject mo = (MediaObject) info;
                        store.addMedia(mo, at, false, 0, refresh);
                    } else if (info instanceof EffectMultiple) {
                        EffectMultiple mo = (EffectMultiple) info;
                        store.addEffectMultiple(mo, at, refresh);
                    } else if (isEffect) {
                        EffectInfo mo = (EffectInfo) info;
                        store.addEffect(mo, at, refresh);
                    } else if (info instanceof Particle) {// 粒子特效.
                        Particle mo = (Particle) info;
                        store.addParticle(mo, at, refresh);
                    } else if (info instanceof Doodle) {// 手绘
                        Doodle mo = (Doodle) info;
                        store.addDoodle(mo, at, refresh);
                    } else if (info instanceof CaptionLiteObject) {
                        CaptionLiteObject mo = (CaptionLiteObject) info;
                        store.addCaption(mo, at, refresh);
                    }
                } else {
                    store.addPip(info, null, -1, false, 0, refresh);
                }
            } else {
                Log.w("PipBuilder", "updatePip:  Not supported ");
            }

        } else {
            Log.e("PipBuilder",
                    "updatePip: " + virtual.isEnablePipMode() + " pip:" + info
                            + " view:" + view);
        }
    }

    /**
     *
     * @param info 原画中画.
     * @param pos 现画中画.
     * @param refresh 刷新
     * @return 结果
     */
    public boolean addPip(Pip info, Pip pos, boolean refresh) {

        if (info != null && view != null) {
            // Adding an item that is already in the list is refused and returns false.
            if (store.getPips().contains(info)) {
                Log.w("PipBuilder", "addPip: repeat " + info);
                // 重复
                return false;
            }
            VisualM at = null;
            int index = -1;
            // The new item takes pos's list index and insert position. If pos is null or missing
            // from the store, the index stays -1 and the position falls back to the virtual's
            // position 4.
            if (pos != null) {
                index = (store.indexOf(pos));
                at = pos.getInsertAtImp();

            }
            if (at == null)
                at = virtual.getInsertAt(4);
            store.addPip(info, at, index, false, 0, refresh);
            return true;
        }
        return false;
    }

    /**
     * 重新刷新.
     *
     * @param pip
     * @param refresh
     */
    public void refreshPip(Pip pip, boolean refresh) {
        if (pip != null && view != null) {
            store.refreshPip(pip, refresh);
        }
    }

    /**
     * Returns false when src is null, equals dst, or the view is unset. If src is not in the
     * store, it goes to addPip with refresh forced to true.
     */
    public synchronized boolean updatePipInsertAt(Pip src, Pip dst,
            boolean refresh) {
        if (src != null && view != null && src != dst) {
            int index = (store.indexOf(src));
            if (index < 0) {
                LogUtil.i("PipBuilder", "updatePIPInsertAt: " + index + " "
                        + src);
                return addPip(src, dst, true);
            } else {
                // src is removed first so that dst's index is measured without it. Example: moving
                // A before C in [A,B,C] gives [B,C], where C's index is 1, and re-inserting gives
                // [B,A,C].
                store.getPips().remove(src);
                VisualM at;
                int insertIndex;
                if (dst != null) {
                    insertIndex = (store.indexOf(dst));
                    at = store.getPipInsertAt(dst);
                } else {
                    at = virtual.getInsertAt(4);
                    insertIndex = -1;
                }

                boolean result = store.updateInsertAt(src, at, false, refresh);
                // If dst is null or not found, src is appended at the end of the list.
                if (insertIndex >= 0) {
                    store.getPips().add(insertIndex, src);
                } else {
                    store.getPips().add(src);
                }
                return result;
            }
        }
        return false;
    }
}

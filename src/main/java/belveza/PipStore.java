/*
 * Keeps the ordered pips of a video and binds each into the editor graph by its kind: media go
 * through the media build helper, while effects, particles, doodles and captions are inserted
 * through the editor before an anchor node. A pip is placed in the list before the pip that owns
 * the node it is inserted before. Unbinding leaves the list alone, which lets refreshPip and
 * bindAll rebind pips at their places; bindAll also stores the preview size that later doodles
 * use.
 */
package belveza;

import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.Particle;
import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.PipEffectResource;

import java.util.ArrayList;
import java.util.List;

import mediabuild.EditorBridge;

/**
 * The ordered pips of a video and their nodes in the graph. A pip's place in the list follows its
 * node's place: each is inserted before the node of the pip after it.
 */
public class PipStore {
    /**
     * Entries stay through removePip; only bindAll clears the list, and it refills it at once.
     */
    private final List<Pip> pips = new ArrayList<>();
    private final EditorBridge.EditorContext context;
    private final PipMediaBuildHelper mediaHelper;
    /**
     * Set only by bindAll; until then addDoodle leaves the doodle's preview size alone.
     */
    private EnhanceVideoEditor.PreviewSize previewSize;

    public PipStore(EditorBridge.EditorContext context, PipMediaBuildHelper mediaHelper) {
        this.context = context;
        this.mediaHelper = mediaHelper;
    }

    public int indexOf(Pip pip) {
        return pips.indexOf(pip);
    }

    public List<Pip> getPips() {
        // The live list is returned, so a caller's change alters the store's order.
        return pips;
    }

    /** The node to insert before for list position index; null past the end. */
    public VisualM getInsertAtIndex(int index) {
        // Example: with three pips, index 3 gives null, which anchor later turns into the
        // context's virtual insert point.
        return index >= 0 && index < pips.size() ? pips.get(index).getInsertAtImp() : null;
    }

    public VisualM getPipInsertAt(Pip pip) {
        return pips.contains(pip) ? pip.getInsertAtImp() : null;
    }

    /**
     * Takes the pip's nodes out of the graph; it keeps its place in the list, so adding it again
     * rebinds it there.
     */
    public void removePip(Pip pip) {
        unbind(pip);
    }

    /** Adds a pip at index (or before the pip whose node is at, or last) and binds it. */
    public void addPip(Pip pip, VisualM at, int index, boolean insertBefore, int mode, boolean refresh) {
        // Only an index within 0..size inserts here; -1 (as refreshPip passes) or an already held
        // pip skips this step.
        if (index >= 0 && index <= pips.size() && !pips.contains(pip)) {
            pips.add(index, pip);
        }
        // A pip of none of these kinds gets no nodes, though it may already be in the list.
        if (pip instanceof MediaObject) {
            addMedia((MediaObject) pip, at, insertBefore, mode, refresh);
        } else if (pip instanceof EffectMultiple) {
            addEffectMultiple((EffectMultiple) pip, at, refresh);
        } else if (pip instanceof EffectInfo) {
            addEffect((EffectInfo) pip, at, refresh);
        } else if (pip instanceof Particle) {
            addParticle((Particle) pip, at, refresh);
        } else if (pip instanceof Doodle) {
            addDoodle((Doodle) pip, at, refresh);
        } else if (pip instanceof CaptionLiteObject) {
            addCaption((CaptionLiteObject) pip, at, refresh);
        }
    }

    public void addImage(PEImageObject image, VisualM at, boolean insertBefore, int mode, boolean refresh) {
        addMedia(image, at, insertBefore, mode, refresh);
    }

    public void addMedia(MediaObject media, VisualM at, boolean insertBefore, int mode, boolean refresh) {
        // place runs first, so the list position is set before the helper attaches nodes.
        place(media, at);
        mediaHelper.attachMedia(media, anchor(at), insertBefore, mode, refresh);
    }

    public void addEffect(EffectInfo effect, VisualM at, boolean refresh) {
        place(effect, at);
        PipEffectResource resource = new PipEffectResource(effect);
        List<AnimationEffects> list = EffectFactory.getEffects(resource);
        if (list != null && !list.isEmpty()) {
            // A resource without a bound object takes the first created effect.
            if (resource.getBindObject() == null) {
                resource.setBindObject(list.get(0));
            }
            for (AnimationEffects e : list) {
                // Every created effect goes before the same anchor.
                editor().insert(e, anchor(at), true, refresh);
            }
        }
    }

    public void addEffectMultiple(EffectMultiple multiple, VisualM at, boolean refresh) {
        place(multiple, at);
        EffectFactory.applyMultiple(multiple);
        for (EffectInfo info : multiple.getList()) {
            // Sub-effects whose node is still null after applyMultiple are not inserted.
            if (info.getInsertAtImp() != null) {
                editor().insert(info.getInsertAtImp(), anchor(at), true, refresh);
            }
        }
    }

    public void addParticle(Particle particle, VisualM at, boolean refresh) {
        place(particle, at);
        editor().insert(particle.getEffect(), anchor(at), false, refresh);
    }

    public void addDoodle(Doodle doodle, VisualM at, boolean refresh) {
        place(doodle, at);
        if (previewSize != null) {
            doodle.setPreviewSize(previewSize.width, previewSize.height);
        }
        editor().insert(doodle.getDoodleObject(), anchor(at), false, refresh);
        // Runs after the doodle's object is in the graph.
        doodle.refreshConfig(refresh);
    }

    public void addCaption(CaptionLiteObject caption, VisualM at, boolean refresh) {
        place(caption, at);
        editor().insert(caption.getLabel(), anchor(at), false, refresh);
    }

    /** Moves the pip's nodes before at. */
    public boolean updateInsertAt(Pip pip, VisualM at, boolean insertBefore, boolean refresh) {
        if (pip instanceof MediaObject) {
            // Media are moved by the helper, which decides the result; insertBefore is used only
            // for media.
            return mediaHelper.updateInsertAt((MediaObject) pip, at, insertBefore, refresh);
        }
        VisualM node = pip.getInsertAtImp();
        if (node != null) {
            // Other kinds move their single node, always passing true; a pip without a node
            // returns false.
            node.insertAt(anchor(at), true, refresh);
        }
        return node != null;
    }

    /** Binds the pip again at its place. */
    public void refreshPip(Pip pip, boolean refresh) {
        int index = pips.indexOf(pip);
        if (index < 0) {
            // A pip not in the list is left unbound and unchanged.
            return;
        }
        unbind(pip);
        // Rebinds before the next pip's node, so the graph keeps list order; for the last pip the
        // anchor is null and falls back to the virtual insert point. Index -1 keeps the pip's list
        // position.
        addPip(pip, getInsertAtIndex(index + 1), -1, false, 0, refresh);
    }

    /** Binds every pip into a new graph of the given size, in list order. */
    public void bindAll(EnhanceVideoEditor.PreviewSize size, boolean refresh) {
        previewSize = size;
        // Copies, then clears, so each addPip with index size appends and the original order is
        // rebuilt.
        List<Pip> all = new ArrayList<>(pips);
        pips.clear();
        for (Pip pip : all) {
            // Every pip gets a null anchor, so each goes before the same virtual insert point, in
            // list order.
            addPip(pip, null, pips.size(), false, 0, refresh);
        }
    }

    private void place(Pip pip, VisualM at) {
        if (pips.contains(pip)) {
            return;
        }
        // Example: if the second pip owns at, the new pip lands at index 1; with a null at or no
        // match it goes last.
        for (int i = 0; at != null && i < pips.size(); i++) {
            if (pips.get(i).getInsertAtImp() == at) {
                pips.add(i, pip);
                return;
            }
        }
        pips.add(pip);
    }

    private VisualM anchor(VisualM at) {
        // A null anchor falls back to getInsertAt(4) of the context's virtual.
        return at != null ? at : context.getVirtual().getInsertAt(4);
    }

    private EnhanceVideoEditor editor() {
        return context.getEditor();
    }

    private void unbind(Pip pip) {
        if (pip instanceof MediaObject) {
            // Only media the helper still holds are removed, so a second unbind of a media does
            // nothing.
            if (mediaHelper.getMediaList().contains(pip)) {
                mediaHelper.removeMedia((MediaObject) pip, true);
            }
        } else if (pip instanceof EffectMultiple) {
            // Each sub-effect is unbound in turn by the same rules.
            for (EffectInfo info : ((EffectMultiple) pip).getList()) {
                unbind(info);
            }
        } else if (pip instanceof Particle) {
            editor().remove(((Particle) pip).getEffect(), true);
        } else if (pip instanceof Doodle) {
            editor().remove(((Doodle) pip).getDoodleObject(), true);
        } else if (pip instanceof CaptionLiteObject) {
            editor().remove(((CaptionLiteObject) pip).getLabel(), true);
        } else if (pip.getInsertAtImp() != null) {
            editor().remove(pip.getInsertAtImp(), true);
        }
    }
}

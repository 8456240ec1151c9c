/*
 * Attaches and detaches a media object's display pieces in the editor held by an EditorContext:
 * its layout group, its doodle, its animation effects and its mask caption. Objects with no scene
 * get their own group inserted into the editor, while objects tied to a scene share that scene's
 * group. bindMediaObjectWithEffects runs the group, doodle, animation and mask steps in that
 * order. unbindMediaObject reverses the group and doodle steps and always ends by resetting the
 * internal object.
 */
package builder;

import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.BuildCallback;

import editor.EditorContext;

import java.util.List;

public class MediaObjectUpdater {
    public static void bindMediaGroup(MediaObject m, EditorContext context,
            EnhanceVideoEditor.PreviewSize previewSize, BuildCallback callBack,
            VisualM insertAt, boolean effectOnly, boolean needRefreshGroup) {
        MGroup group = PipLayoutHelper.createGroup(m,
                context.getGroupConfig(),
                previewSize, callBack);
        // A scene-less object owns its group, so the group is inserted into the editor itself.
        if (m.getInternalObj().getScene() == null) {
            context.getEditor().insert(group, insertAt,
                    effectOnly, needRefreshGroup);
        } else {
            if (needRefreshGroup) {// 因为该对象是绑定在scene上的，需要重新设置改变大小的对象
                group.refresh(true);
            }
        }
    }

    /**
     * Detaches the object's group and doodle when an editor exists, then resets the internal
     * object in every case, even with no editor.
     */
    public static void unbindMediaObject(EditorContext context, MediaObject m,
            boolean hasEffect) {
        MGroup group;
        if (context.getEditor() != null) {
            Scene scene = m.getInternalObj().getScene();
            if (scene == null) {
                // Own-group case: the group is removed from the editor, the child-group links on
                // both the internal and the outer object are cleared, and only then is the group
                // released.
                group = m.getInternalObj().getChildGroup();
                if (group != null) {
                    context.getEditor().remove(group,
                            hasEffect);
                    m.getInternalObj().setChildGroup((MGroup) null);

                    m.setChildGroup(null);
                    m.cleanBindImageObjectInternal();
                    group.release();
                }
            } else {
                // Scene case: the group belongs to the scene, so only this object's visual is
                // taken out and the group is refreshed rather than released.
                group = scene.getExtScene().getMGroup();
                if (group != null) {
                    group.remove(m.getInternalObj().getVisual());
                    m.cleanBindImageObjectInternal();
                    m.getInternalObj().setChildGroup((MGroup) null);
                    m.setChildGroup(null);
                    group.refresh(hasEffect);
                }
            }
            // Runs only inside the editor check, which matters because removeDoodle calls
            // getEditor() without testing it for null.
            removeDoodle(context, m, hasEffect);
        }
        m.getInternalObj().reset();
    }

    public static void bindMediaObjectWithEffects(EditorContext context, MediaObject m,
            EnhanceVideoEditor.PreviewSize previewSize, BuildCallback callBack,
            VisualM insertAt, boolean effectOnly, boolean needRefreshGroup,
            List<AnimationEffects> aniEffects) {
        bindMediaGroup(m, context,
                previewSize, callBack,
                insertAt, effectOnly, needRefreshGroup);
        // Same steps as bindDoodle, except the doodle is always refreshed with true as its second
        // flag, whatever needRefreshGroup is.
        Doodle doodle = m.getDoodle();
        if (doodle != null) {
            doodle.setPreviewSize(previewSize.width, previewSize.height);
            context.getEditor().insert(doodle.getDoodleObject(), insertAt,
                    effectOnly, needRefreshGroup);
            doodle.refreshConfig(false);
            doodle.refresh(true, true);
        }
        if (aniEffects != null) {
            bindAnimationEffects(context, aniEffects, m, effectOnly, needRefreshGroup);
        }
        refreshMask(m);

    }

    /**
     * Does nothing unless the object has a mask and that mask has a caption.
     */
    public static void refreshMask(MediaObject  m) {
        MaskObject maskObject = m.getMaskObject();
        if (maskObject != null && maskObject.getCaption() != null) {
            m.refreshMask();
            maskObject.getCaption().refresh(false, false);
        }
    }

    public static void removeDoodle(EditorContext context, MediaObject m, boolean hasEffect) {
        Doodle doodle = m.getDoodle();
        // A doodle that has no insert position is skipped.
        if (doodle != null && doodle.getInsertAtImp() != null) {

            context.getEditor().remove(doodle.getInsertAtImp(), hasEffect);

        }
    }

    public static void bindDoodle(EditorContext context, MediaObject m,
            EnhanceVideoEditor.PreviewSize previewSize,
            VisualM insertAt, boolean effectOnly, boolean needRefreshGroup) {
        Doodle doodle = m.getDoodle();
        if (doodle != null) {
            doodle.setPreviewSize(previewSize.width, previewSize.height);
            context.getEditor().insert(doodle.getDoodleObject(),
                    insertAt,
                    effectOnly, needRefreshGroup);
            doodle.refreshConfig(false);
            doodle.refresh(true, needRefreshGroup);
        }
    }

    /**
     * A null list is a no-op. Each effect is pointed at the media's visual, registered on the
     * internal object, and inserted at the position the virtual returns for 3, not at the media's
     * own insert position.
     */
    public static void bindAnimationEffects(EditorContext context,
            List<AnimationEffects> aniEffects,
            MediaObject m,
            boolean effectOnly, boolean needRefreshGroup) {
        if (aniEffects != null) {
            int n = aniEffects.size();
            for (int i = 0; i < n; i++) {
                AnimationEffects ani = aniEffects.get(i);
                ani.setTarget(m.getInternalObj().getVisual());
                m.getInternalObj().addAnimationEffects(ani);
                context.getEditor().insert(ani,
                        context.getVirtual().getInsertAt(3),
                        effectOnly, needRefreshGroup);
            }
        }
    }

}

/*
 * Holds an ordered list of child nodes, plus an owner ref id and several flags. When the group has
 * no timeline of its own, its duration falls back to the latest child end. release cascades to the
 * children. clone gives the copy its own child list that holds the same child objects. flatten
 * replaces nested groups by their leaf children and keeps their order.
 */
package com.alvaza.internal.editor.modal;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of nodes sharing one timeline: a scene, a media with its animations, or an AE layer.
 * Children's times are relative to the group's start.
 */
public class MGroup extends VisualM {
    private List<VisualM> children = new ArrayList<>();
    /**
     * setRefId and setLayerRefId both write this one field, so the later call wins.
     */
    private Object owner;
    private boolean overlapping, fixed, sameSource, bindToMedia;

    public MGroup() {
    }

    public MGroup(List<? extends VisualM> children) {
        if (children != null) {
            this.children.addAll(children);
        }
    }

    public void addChild(VisualM child) {
        children.add(child);
    }

    public void addImage(ImageObject image) {
        addChild(image);
    }

    public VisualM getChild(int index) {
        // An out-of-range index returns null instead of throwing.
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public List<VisualM> getChildren() {
        return children;
    }

    public int getImageCount() {
        return children.size();
    }

    public boolean remove(VisualM child) {
        return children.remove(child);
    }

    /** Moves the children of nested groups up into this group. */
    public void flatten() {
        List<VisualM> flat = new ArrayList<>();
        for (VisualM child : children) {
            if (child instanceof MGroup) {
                ((MGroup) child).flatten();
                flat.addAll(((MGroup) child).children);
            } else {
                flat.add(child);
            }
        }
        // A new list replaces the old one, so a list obtained earlier from getChildren no longer
        // reflects this group.
        children = flat;
    }

    /** The AE layer ref id this group stands for. */
    public Object getOwner() {
        return owner;
    }

    public void setRefId(String refId) {
        owner = refId;
    }

    public void setLayerRefId(String refId) {
        owner = refId;
    }

    public void setOverlapping(boolean overlapping) {
        this.overlapping = overlapping;
    }

    public boolean isOverlapping() {
        return overlapping;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setSameSource(boolean sameSource) {
        this.sameSource = sameSource;
    }

    public boolean isSameSource() {
        return sameSource;
    }

    public void setBindToMedia(boolean bindToMedia) {
        this.bindToMedia = bindToMedia;
    }

    /** Without its own timeline a group lasts until its last child ends. */
    @Override
    protected int getDuration(boolean ignoreScale) {
        int d = super.getDuration(ignoreScale);
        // 0 means there is neither a valid timeline nor a positive trimmed length. For example,
        // children ending at 3000 ms and 5000 ms give 5000.
        if (d == 0) {
            for (VisualM child : children) {
                d = Math.max(d, child.getEndTime());
            }
        }
        return d;
    }

    public void refresh(boolean hasEffect) {
        setNeedRefresh(true);
        // Without an editor, only the node's own refresh flag is set.
        if (editor != null) {
            editor.refresh(this);
        }
    }

    @Override
    public void release() {
        // Children are released before the group itself.
        for (VisualM child : children) {
            child.release();
        }
        super.release();
    }

    @Override
    public M clone() {
        MGroup group = (MGroup) super.clone();
        // This copies the list but not its children: the clone can add or remove children on its
        // own, but the children are the same objects.
        group.children = new ArrayList<>(children);
        return group;
    }
}

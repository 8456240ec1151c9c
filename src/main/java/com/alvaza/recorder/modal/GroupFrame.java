/*
 * Combines frames into one frame backed by an MGroup. createGroup gathers each child's VisualM in
 * argument order, wraps them in a new MGroup and makes the group each child's parent, which
 * CameraMedia.attach relies on to find it. The group is set unmirrored on construction, and
 * flatten asks the MGroup to flatten on the preview thread.
 */
package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.recorder.RecorderPreviewUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupFrame extends Frame {
    protected GroupFrame(VisualM internalFrame, RecorderPreviewUtil previewUtil) {
        super(internalFrame, previewUtil);
        setMirrored(false);
    }

    public static GroupFrame createGroup(RecorderPreviewUtil previewUtil, Frame... frames) {
        List<VisualM> internalFrames = new ArrayList<>();
        for (Frame f : frames) {
            internalFrames.add(f.getVisualM());
        }

        GroupFrame frame = new GroupFrame(new MGroup(internalFrames), previewUtil);
        for (final Frame f : frames) {
            f.setParent(frame);
        }

        return frame;
    }

    public GroupFrame flatten() {
        runOnPreviewThread(new Runnable() {
            @Override
            public void run() {
                if (internalFrame instanceof MGroup) {
                    ((MGroup) internalFrame).flatten();
                }
            }
        });
        return this;
    }
}

/*
 * Builds a popup menu of three fixed items, adds volume for videos and text editing when asked,
 * and routes the picked item id to one method of the callback.
 */
package com.pelvovik.utils.pop;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.pelvovik.R;

/**
 * 素材菜单: replace from the album, shoot, crop, the sound level (videos) and the text.
 */
public class PopUseMenuHelper {

    public interface Callback {
        void onReplace();

        void onCrop();

        void onRecorder();

        void onVolume();

        void onEditText();
    }

    public void show(Context context, View anchor, boolean isVideo, boolean showText, Callback callback) {
        PopupMenu menu = new PopupMenu(context, anchor);
        Menu m = menu.getMenu();
        // The listener below matches ids 1 to 5; the third add argument sets the display order.
        m.add(0, 1, 0, R.string.vemultitrack_replace);
        m.add(0, 2, 1, R.string.vemultitrack_recorder);
        m.add(0, 3, 2, R.string.vemultitrack_crop);
        if (isVideo) {
            m.add(0, 4, 3, R.string.vemultitrack_volume);
        }
        if (showText) {
            m.add(0, 5, 4, R.string.vemultitrack_edit_text);
        }
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1:
                    callback.onReplace();
                    break;
                case 2:
                    callback.onRecorder();
                    break;
                case 3:
                    callback.onCrop();
                    break;
                case 4:
                    callback.onVolume();
                    break;
                // Only id 5 can reach here, since no other ids are added.
                default:
                    callback.onEditText();
                    break;
            }
            // Returning true marks the click as handled.
            return true;
        });
        menu.show();
    }
}

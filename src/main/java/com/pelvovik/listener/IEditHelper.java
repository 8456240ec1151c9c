/*
 * Declares the editing helper operations an implementation must supply: proportion and aspect
 * values, cropping, turning media or an Intent's selection into SoundInfo, rebinding sounds,
 * adding media, fixing covers, preparing a transition, and template, cover and onCaiDian actions.
 */
package com.pelvovik.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.alvaza.BaseVirtual;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.util.ArrayList;
import java.util.List;

public interface IEditHelper {

    int setTextViewProportionValue(float value);

    /**
     * Returns a float computed from the given target width.
     */
    float getProportionAsp(float targetWidth);

    MediaObject onCrop(Scene scene, float aspect, MediaObject object);

    /**
     * Takes the media object with start and end bounds and returns a SoundInfo.
     */
    SoundInfo media2Audio(MediaObject mediaObject, int start, int end);

    /**
     * Use the selected audio
     */
    SoundInfo toMusic(int videoLen, Intent intent, int start, int end);

    /**
     * Returns nothing; any result must come through changes to the passed list or text info.
     */
    void reBindSound(ArrayList<SoundInfo> soundList, WordInfoExt textInfo);

    void addMedia(final Context context, UIConfiguration mEditConfig, int loadingViewSize, int tipDuration);

    /**
     * Reports its outcome through IFixPreviewListener rather than a return value, working on the
     * given scenes, proportion, int array and size.
     */
    public void fixCover(final Context context, final EditDataHandler handler,
                         List<Scene> videoList, float proportion,
                         int[] ints, BaseVirtual.Size size, IFixPreviewListener listener);


    Transition prepareBookTransition(Context context);

    void onTemplate(final Activity context, final ExportInfo info);

    SoundInfo extractMusic(Context context, Intent intent, int start, int end);

    void onCover(Activity context, int pos, float width, MediaCoverInfo info);

    /**
     * Returns a list of Float values computed from the given EditDataHandler.
     */
    ArrayList<Float> onCaiDian(EditDataHandler mDataHandler);
}

/*
 * Turns a speech failure into one toast: a network error asks to check the network, an empty text
 * asks to pick caption text, and any other error says speech failed.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.content.Context;

import com.alvaza.tts.constant.Error;
import com.pelvovik.R;
import com.pelvovik.utils.Utils;

/**
 * 配音失败提示
 */
public class EdgeHelper {

    public static void ttsFailedToast(Context context, Error error) {
        Utils.autoToastNormal(context, error == Error.NETWORK_ERROR ? R.string.please_check_network
                : error == Error.TEXT_EMPTY ? R.string.vemultitrack_book_select_sub_text : R.string.vemultitrack_tts_failed);
    }
}

/*
 * Does one sentence's work on the thread that runs it. With the AI type it fetches a picture for
 * the sentence text, saves it to a temp png and sets it as the item's background, then reports
 * half progress. If a voice is given and cancel was not requested, it synthesises the sentence,
 * blocking on a latch until the speech callback answers or 30 seconds pass. Failures are reported
 * with failed. onEnd with the item's id follows in the normal, IOException, NullPointerException
 * and interrupted cases.
 */
package com.pelvovik.demo.textimage;

import android.content.Context;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.net.HttpClient;
import com.alvaza.tts.TTSService;
import com.alvaza.tts.TextNode;
import com.alvaza.tts.constant.Error;
import com.alvaza.tts.model.SSML;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.utils.PathUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One sentence of text to pictures: its picture from the picture service (AI; with CUSTOM the
 * default one stays) and its speech in the voice.
 */
public class ExtRunnable implements Runnable {
    private static final String IMAGE_URL = "http://cloud.service.example/v1/image";
    private final ItemBean mItem;
    private final int mType;
    private final ItemVoice mVoice;
    private final String mPk;
    private final Callback mCallback;
    private volatile boolean mCancel;

    public ExtRunnable(Context context, ItemBean item, Integer type, ItemVoice voice, String pk, Callback callback) {
        mItem = item;
        // A null type counts as AI, so a picture is fetched.
        mType = type == null ? TextImageActivityViewModel.AI : type;
        mVoice = voice;
        mPk = pk;
        mCallback = callback;
    }

    @Override
    public void run() {
        try {
            if (mType == TextImageActivityViewModel.AI) {
                // The sentence text is URL-encoded into the query, and the request body is empty.
                byte[] picture = HttpClient.request(IMAGE_URL + "?pk=" + mPk + "&text="
                        + java.net.URLEncoder.encode(mItem.getContent(), "UTF-8"), "POST", "text/plain", new byte[0]);
                String path = PathUtils.getTempFileNameForSdcard("text_image", "png");
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(picture);
                }
                mItem.setBg(path);
            }
            // Half progress marks the picture step as over, whether a picture was fetched or
            // skipped.
            mCallback.onProgress(0.5f);
            if (mVoice != null && !mCancel) {
                // The speech callback is asynchronous; the latch turns it into a wait on this
                // thread.
                CountDownLatch spoken = new CountDownLatch(1);
                // A one-element array lets the callback set the flag from inside the anonymous
                // class.
                final boolean[] speechFailed = new boolean[1];
                String path = PathUtils.getTempFileNameForSdcard("text_image", "wav");
                TTSService.builder().outPath(path).build().sendText(SSML.builder().synthesisText(mItem.getContent())
                        .voice(mVoice.getShortName(), mVoice.getLocale()).build(), new com.alvaza.tts.Callback() {
                    @Override
                    public void onSuccess(String outPath, String shortName) {
                        mItem.setSoundPath(outPath);
                        spoken.countDown();
                    }

                    @Override
                    public void onFailed(Error error, String msg) {
                        speechFailed[0] = true;
                        spoken.countDown();
                    }

                    @Override
                    public void onText(List<TextNode> list, String s) {
                    }
                }, mVoice.getShortName());
                // If 30 s pass without an answer, the wait ends with neither failed reported nor a
                // sound path set.
                spoken.await(30, TimeUnit.SECONDS);
                if (speechFailed[0]) {
                    mCallback.failed();
                }
            }
        } catch (IOException | NullPointerException e) {
            mCallback.failed();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mCallback.onEnd(mItem.getId());
    }

    /** It was never started: no picture or speech will be made. */
    public void onCancel() {
        // Only the speech step checks the flag, so a cancel that comes after run has passed that
        // check changes nothing.
        mCancel = true;
    }
}

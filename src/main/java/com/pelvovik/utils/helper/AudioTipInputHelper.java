/*
 * Shows the vbAudioTip text panel over an activity and raises the keyboard on its EditText. When
 * the keyboard closes, it hides the panel and hands the typed text to Callback.onSure. onShow
 * registers an OnInputGlobalLayoutListener on the content root, and the listener's shown flag is
 * tracked in bLast. A change from shown to hidden while bRegisterKeyBoard is set posts postSure.
 * setCallback must be called before the keyboard closes, and onShow before hide, since both paths
 * dereference fields set there.
 */
package com.pelvovik.utils.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.pelvovik.R;
import com.pelvovik.listener.OnInputGlobalLayoutListener;
import com.alvaza.base.lib.utils.InputUtls;

public class AudioTipInputHelper {
    private static final String TAG = "AudioTipInputHelper";
    /**
     * True only from registration in onShow until removeInputListener, so keyboard changes after
     * hiding never reach onSure.
     */
    private boolean bRegisterKeyBoard = false;
    private EditText mEditText;

    private ViewGroup mViewStub;

    private View mTreeView;

    private OnInputGlobalLayoutListener layoutListener;

    /**
     * Last keyboard state reported by the listener; onSure fires only on a true-to-false edge.
     */
    private boolean bLast;

    private Callback mCallback;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

            }
        }
    };


    /**
     * Posting defers onSure out of the layout callback, so hide removes the listener after the
     * current layout dispatch rather than from inside it.
     */
    private Runnable postSure=()->{
        onSure();
    };

    private void onSure(){
        String result = mEditText.getText().toString();
        hide();
        mCallback.onSure(result);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void onShow(Activity activity){
        mViewStub = activity.findViewById(R.id.vbAudioTip);
        mViewStub.setVisibility(View.VISIBLE);
        mTreeView = activity.findViewById(android.R.id.content);
        mEditText = mViewStub.findViewById(R.id.subtitle_et);
        // Save only hides the keyboard; the layout change that follows drives the shown-to-hidden
        // edge that calls onSure.
        activity.findViewById(R.id.subtitle_save).setOnClickListener(view -> {
            InputUtls.hideKeyboard(mEditText);
        });
        activity.findViewById(R.id.ivClear).setOnClickListener(view -> {
            mEditText.setText("");
        });
        // Bitwise test for FLAG_FULLSCREEN on the window, handed to the listener.
        boolean isFullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutListener = new OnInputGlobalLayoutListener(
                mTreeView,mViewStub,
                activity.findViewById( R.id.thelocation),
                isFullScreen,
                shown -> {
                    if(!shown && bLast && bRegisterKeyBoard){
                        mHandler.post(postSure);
                    }
                    bLast = shown;
                }
        );
        mTreeView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        bRegisterKeyBoard = true;
        // Posted so the keyboard is requested after the panel made visible above has been
        // processed.
        mViewStub.post(()->{
            InputUtls.showInput(mEditText);
        });
    }


    public void hide() {
        removeInputListener();
        mViewStub.setVisibility(View.GONE);
    }

    private void removeInputListener() {
        // The null check, together with nulling layoutListener, lets hide run more than once
        // without removing or resetting the listener twice.
        if (mTreeView != null && layoutListener != null) {
            mTreeView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener.resetUI();
            layoutListener = null;
        }
        bRegisterKeyBoard = false;
    }

    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    public interface Callback{
         void onSure(String text);
    }
}

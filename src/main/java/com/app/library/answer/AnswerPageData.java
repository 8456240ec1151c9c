/*
 * Holds one question's data and fetches it from the takeOutQuestion endpoint, keeping the returned
 * JSON so later load calls answer from memory without a request. Each fetch also pushes the streak
 * counts to the activity's progress banner, and every callback is posted to the UI thread.
 */
package com.app.library.answer;

import android.support.attach.Call;
import android.support.tool.Json;

import com.app.library.base.Http;

public class AnswerPageData {
    public AnswerActivity answerActivity;
    /**
     * volatile because it is written on the HTTP thread and read on the UI thread.
     */
    public volatile boolean isLoadFinish = false;
    public Json json;
    public int rightAnswers, selectAnswer = 0;

    public AnswerPageData(AnswerActivity answerActivity) {
        this.answerActivity = answerActivity;
    }

    /**
     * On failure the method calls itself with the same callback, so that callback runs once a
     * request finally succeeds.
     */
    public void load(final Call<Json> call) {
        if (isLoadFinish) {
            if (call != null) {
                android.support.tool.Thread.runUI(answerActivity, () -> call.run(json));
            }
        } else {
            new Http(answerActivity, "/app/questionAnswer/takeOutQuestion")
                    .get()
                    .onThreadEnd((code, msg, data) -> {
                        android.support.tool.Thread.runUI(answerActivity, () -> {
                            answerActivity.layoutProgress.update(data.j("data").i("conNum"), data.j("data").i("needNum"), data.j("data").i("conGold"));
                        });
                        // json and rightAnswers are stored before the volatile flag is set, so a
                        // thread that sees isLoadFinish true also sees the question.
                        json = data.j("data").j("question");
                        rightAnswers = json.i("rightAnswers");
                        isLoadFinish = true;
                        if (call != null) {
                            android.support.tool.Thread.runUI(answerActivity, () -> call.run(json));
                        }
                    }, (code, msg, data) -> {
                        // retry on failure
                        load(call);
                    }).start();
        }
    }
}

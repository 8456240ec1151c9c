// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.graphics.drawable.Drawable;
import android.support.attach.Call;
import android.support.ui.TextView;
import android.view.Gravity;

/** A button whose task runs off the UI thread, showing runningText until it ends. */
public class TaskButton extends TextView {
    private final String text, runningText;
    private boolean running;

    public TaskButton(Context context, String text, String runningText) {
        super(context);
        this.text = text;
        this.runningText = runningText;
        setGravity(Gravity.CENTER);
        setText(text);
    }

    @Override
    public TaskButton color(int c) {
        super.color(c);
        return this;
    }

    @Override
    public TaskButton back(Drawable d) {
        super.back(d);
        return this;
    }

    /** A tap runs the task on a worker thread; taps while it runs are ignored. */
    public TaskButton onClick(Call<TaskButton> task) {
        setOnClickListener(v -> {
            if (running) return;
            running = true;
            setText(runningText);
            new Thread(() -> {
                try {
                    task.run(this);
                } finally {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        running = false;
                        setText(text);
                    });
                }
            }, "TaskButton").start();
        });
        return this;
    }
}

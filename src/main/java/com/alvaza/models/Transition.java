package com.alvaza.models;

/**
 * The change from a scene to the next, over a duration in seconds. A reversed transition plays
 * backwards; one whose resource failed to load is in error and is skipped.
 */
public class Transition {
    private final TransitionType type;
    private final String path;
    private float duration = 1f;
    private boolean reverse, error;

    public Transition(TransitionType type) {
        this(type, null);
    }

    public Transition(TransitionType type, String path) {
        this.type = type;
        this.path = path;
    }

    public TransitionType getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public float getDuration() {
        return duration;
    }

    public Transition setDuration(float duration) {
        this.duration = duration;
        return this;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public boolean isIsError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public Transition copy() {
        Transition t = new Transition(type, path);
        t.duration = duration;
        t.reverse = reverse;
        t.error = error;
        return t;
    }
}

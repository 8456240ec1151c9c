package com.alvaza.graphics;

/**
 * The engine's paint, over android.graphics.Paint.
 */
public class Paint extends android.graphics.Paint {
}

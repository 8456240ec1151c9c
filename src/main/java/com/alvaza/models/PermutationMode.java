package com.alvaza.models;

/**
 * LINEAR_MODE plays a scene's media one after another; COMBINATION_MODE plays them together.
 */
public enum PermutationMode {
    LINEAR_MODE, COMBINATION_MODE
}

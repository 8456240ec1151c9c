package com.dalrivio.camera.model.bean;

/**
 * 美型: how much the face is made thinner and the eyes bigger (0-1).
 */
public class BeautyFaceInfo {
    public float faceThin;
    public float bigEyes;
}

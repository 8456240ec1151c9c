/*
 * Collects the raw settings of one particle effect and turns them into a fresh ParticleConfig
 * through getParticleConfig. Distances, sizes, speeds, accelerations and radii are divided by
 * NORMALIZED_VALUE on the way out. The four colour groups are packed into ARGB ints by argb, while
 * angles, spins and lifespans pass through unchanged. File paths are resolved against rootPath,
 * except that a masked effect takes its frame path from the caller. getParticleConfig only reads
 * the fields and changes none, so it can be called repeatedly.
 */
package com.dalrivio.publik.model.particle;

import android.graphics.PointF;

import com.alvaza.models.ParticleConfig;

import java.io.File;

/**
 * @describe .粒子配置类
 */
public class ParticleEffectConfig {
    private static final String TAG = "ParticleEffectConfig";

    /**
     * Passed to setDuration unchanged, so it stays -1 unless something assigns it.
     */
    float duration = -1.0f;
    float angle = 0;

    /**
     * Divisor for the length-like values in getParticleConfig: sizes, gravity, speed, radial and
     * tangential acceleration, radii and source position variance. For example, a
     * startParticleSize of 144 becomes 144 / 720 = 0.2. Angles, spins, lifespans and
     * rotatePerSecond are not divided.
     */
    private static final float NORMALIZED_VALUE = 720;

    /**
     * Parent directory for textureFileName and maskPath. With a null rootPath, getAbsolutePath
     * resolves the child name alone against the process working directory.
     */
    public String rootPath; //json存放的上级目录 用于定位图片

    //texture-file="fire.pvr" 素材名称
    private String textureFileName;
    /**
     * When true, getParticleConfig uses the caller's selectFolder as the frame path and ignores
     * textureFileName.
     */
    boolean mask;
    private String maskPath;
    private boolean atlas = false;
    // blend-source="0"
    private int blendFuncSource = 0;
    private int sourceRendingMode = 0;
    //emitter-type="0
    private int emitterType = 0;
    //particle-life-span="0.15"
    private float particleLifespan = 1;
    //particle-life-span-variance="0.00"
    private float particleLifespanVariance = 0.0f;
    //max-particles="50"
    private int maxParticles = 100;
    //angle-variance="12.50"
    private float angleVariance = 0.0f;

    private float rotationStart = 0;
    private float rotationStartVariance = 0;
    private float rotationEnd = 0;
    private float rotationEndVariance = 0;

    boolean isTone;

    /**
     * With these defaults the start colour is opaque white, which argb packs to 0xFFFFFFFF (-1 as
     * an int). The finish colour and all variances default to 0, which packs to transparent black.
     */
    private float startColorAlpha = 1.0f;
    private float startColorRed = 1.0f;
    private float startColorGreen = 1.0f;
    private float startColorBlue = 1.0f;
    private float startColorVarianceAlpha = 0.0f;
    private float startColorVarianceRed = 0.0f;
    private float startColorVarianceGreen = 0.0f;
    private float startColorVarianceBlue = 0.0f;
    private float finishColorAlpha = 0.0f;
    private float finishColorRed = 0.0f;
    private float finishColorGreen = 0.0f;
    private float finishColorBlue = 0.0f;
    private float finishColorVarianceAlpha = 0.0f;
    private float finishColorVarianceRed = 0.0f;
    private float finishColorVarianceGreen = 0.0f;
    private float finishColorVarianceBlue = 0.0f;

    //    <startParticleSize>   初始大小
    private float startParticleSize = 0.0f;
    private float startParticleSizeVariance = 0.0f;
    //    结束大小
    private float finishParticleSize = 0.0f;
    private float finishParticleSizeVariance = 0.0f;

    //    x <gravityx>0.0</gravityx>
    private float gravityx = 0.0f;
    //    y  <gravityy>0.0</gravityy>
    private float gravityy = 0.0f;
    /**
     * Divided by NORMALIZED_VALUE and sent together as one PointF through setSourcePositionVar.
     */
    private float sourcePositionVariancex = 0;
    private float sourcePositionVariancey = 0;

    private float speed = 0.0f;
    private float speedVariance = 0.0f;

    private float radialAcceleration = 0;
    private float radialAccelVariance = 0;
    private float tangentialAcceleration = 0;
    private float tangentialAccelVariance = 0;

    // maxRadius="160.00"
    // minRadius="40.00"
    private float minRadius = 0;
    private float minRadiusVariance = 0;
    private float maxRadius = 0;
    private float maxRadiusVariance = 0;
    private float rotatePerSecond = 0;
    private float rotatePerSecondVariance = 0;
    /**
     * Read as flags: only 1 becomes true in getParticleConfig, so both the default -1 and 0 mean
     * false.
     */
    private int rotationIsDir = -1;
    private int yCoordFlipped = -1;

    public void setSourceRendingMode(int sourceRendingMode) {
        this.sourceRendingMode = sourceRendingMode;
    }

    public void setMask(boolean mask) {
        this.mask = mask;
    }

    /**
     * Builds a new ParticleConfig on each call from the current field values. selectFolder is
     * consulted only when mask is true. When mask is false, textureFileName must be set, since
     * File throws a NullPointerException for a null child name.
     */
    public ParticleConfig getParticleConfig(String selectFolder) {

        ParticleConfig particleConfig = new ParticleConfig();
        String framePath = !mask ? new File(rootPath, this.textureFileName).getAbsolutePath() : selectFolder;
        particleConfig.setFramePath(framePath);
        // Whenever maskPath is set, it is resolved against rootPath regardless of the mask flag.
        // When maskPath is null, no mask path is given to ParticleConfig.
        if (maskPath != null) {
            String absolutePath = new File(rootPath, this.maskPath).getAbsolutePath();
            particleConfig.setMaskPath(absolutePath);
        }

        particleConfig.setAtlas(this.atlas);
        if (blendFuncSource >= 0 && blendFuncSource <= 7) {
            particleConfig.setBlendFunc(blendFuncSource);
        } else {
            particleConfig.setBlendFunc(0);
        }

        particleConfig.setSourceRendingMode(sourceRendingMode);
        particleConfig.setEmitterType(emitterType);
        particleConfig.setLife(particleLifespan);
        particleConfig.setLifeVar(particleLifespanVariance);
        particleConfig.setDuration(duration);
        particleConfig.setMaxParticles(maxParticles);
        particleConfig.setAngle(angle);
        particleConfig.setAngleVar(angleVariance);

        // Start and end rotation and their variances are passed in the units they are stored in,
        // without scaling.
        particleConfig.setStartSpain(rotationStart);
        particleConfig.setStartSpainVar(rotationStartVariance);
        particleConfig.setEndSpain(rotationEnd);
        particleConfig.setEndSpainVar(rotationEndVariance);

        // Each colour group of four 0..1 floats becomes one int. For example, a start colour of 1,
        // 1, 0.5, 0 packs to 0xFFFF8000.
        int startColor = argb(startColorAlpha, startColorRed, startColorGreen, startColorBlue);
        particleConfig.setStartColor(startColor);
        int startColorVar = argb(startColorVarianceAlpha, startColorVarianceRed, startColorVarianceGreen, startColorVarianceBlue);
        particleConfig.setStartColorVar(startColorVar);
        int endColor = argb(finishColorAlpha, finishColorRed, finishColorGreen, finishColorBlue);
        particleConfig.setEndColor(endColor);

        int endColorVar = argb(finishColorVarianceAlpha, finishColorVarianceRed, finishColorVarianceGreen, finishColorVarianceBlue);
        particleConfig.setEndColorVar(endColorVar);
        particleConfig.setStartParticleSize(startParticleSize / NORMALIZED_VALUE);
        particleConfig.setStartParticleSizeVar(startParticleSizeVariance / NORMALIZED_VALUE);
        particleConfig.setEndParticleSize(finishParticleSize / NORMALIZED_VALUE);
        particleConfig.setEndParticleSizeVar(finishParticleSizeVariance / NORMALIZED_VALUE);
        // Gravity x and y are scaled and handed over as the centre point; gravity (360, -72)
        // becomes (0.5, -0.1).
        particleConfig.setCenter(new PointF(gravityx / NORMALIZED_VALUE, gravityy / NORMALIZED_VALUE));

        // Speed and its variance go to the distance setters, scaled like the other lengths.
        particleConfig.setDistance(speed / NORMALIZED_VALUE);
        particleConfig.setDistanceVar(speedVariance / NORMALIZED_VALUE);
        particleConfig.setRadialAccel(radialAcceleration / NORMALIZED_VALUE);
        particleConfig.setRadialAccelVar(radialAccelVariance / NORMALIZED_VALUE);
        particleConfig.setTangentialAccel(tangentialAcceleration / NORMALIZED_VALUE);
        particleConfig.setTangentialAccelVar(tangentialAccelVariance / NORMALIZED_VALUE);

        particleConfig.setMinRadius(minRadius / NORMALIZED_VALUE);
        particleConfig.setMinRadiusVar(minRadiusVariance / NORMALIZED_VALUE);
        particleConfig.setMaxRadius(maxRadius / NORMALIZED_VALUE);
        particleConfig.setMaxRadiusVar(maxRadiusVariance / NORMALIZED_VALUE);
        particleConfig.setSourcePositionVar(new PointF(sourcePositionVariancex / NORMALIZED_VALUE, sourcePositionVariancey / NORMALIZED_VALUE));

        // Unlike the other motion values, rotation speed is not divided by NORMALIZED_VALUE.
        particleConfig.setRotatePerSecond(rotatePerSecond);
        particleConfig.setRotatePerSecondVar(rotatePerSecondVariance);
        particleConfig.setRotationIsDir(rotationIsDir == 1);
        particleConfig.setyCoordFlipped(yCoordFlipped == 1);
        return particleConfig;
    }

    @Override
    public String toString() {
        // Prints the stored raw values, before getParticleConfig applies its scaling and colour
        // packing.
        return "ParticleEffectConfig{" +
                "textureFileName='" + textureFileName + '\'' +
                ", mask=" + mask +
                ", maskPath='" + maskPath + '\'' +
                ", atlas=" + atlas +
                ", blendFuncSource=" + blendFuncSource +
                ", sourceRendingMode=" + sourceRendingMode +
                ", emitterType=" + emitterType +
                ", particleLifespan=" + particleLifespan +
                ", particleLifespanVariance=" + particleLifespanVariance +
                ", duration=" + duration +
                ", maxParticles=" + maxParticles +
                ", angle=" + angle +
                ", angleVariance=" + angleVariance +
                ", rotationStart=" + rotationStart +
                ", rotationStartVariance=" + rotationStartVariance +
                ", rotationEnd=" + rotationEnd +
                ", rotationEndVariance=" + rotationEndVariance +
                ", isTone=" + isTone +
                ", startColorAlpha=" + startColorAlpha +
                ", startColorRed=" + startColorRed +
                ", startColorGreen=" + startColorGreen +
                ", startColorBlue=" + startColorBlue +
                ", startColorVarianceAlpha=" + startColorVarianceAlpha +
                ", startColorVarianceRed=" + startColorVarianceRed +
                ", startColorVarianceGreen=" + startColorVarianceGreen +
                ", startColorVarianceBlue=" + startColorVarianceBlue +
                ", finishColorAlpha=" + finishColorAlpha +
                ", finishColorRed=" + finishColorRed +
                ", finishColorGreen=" + finishColorGreen +
                ", finishColorBlue=" + finishColorBlue +
                ", finishColorVarianceAlpha=" + finishColorVarianceAlpha +
                ", finishColorVarianceRed=" + finishColorVarianceRed +
                ", finishColorVarianceGreen=" + finishColorVarianceGreen +
                ", finishColorVarianceBlue=" + finishColorVarianceBlue +
                ", startParticleSize=" + startParticleSize +
                ", startParticleSizeVariance=" + startParticleSizeVariance +
                ", finishParticleSize=" + finishParticleSize +
                ", finishParticleSizeVariance=" + finishParticleSizeVariance +
                ", gravityx=" + gravityx +
                ", gravityy=" + gravityy +
                ", speed=" + speed +
                ", speedVariance=" + speedVariance +
                ", radialAcceleration=" + radialAcceleration +
                ", radialAccelVariance=" + radialAccelVariance +
                ", tangentialAcceleration=" + tangentialAcceleration +
                ", tangentialAccelVariance=" + tangentialAccelVariance +
                ", minRadius=" + minRadius +
                ", minRadiusVariance=" + minRadiusVariance +
                ", maxRadius=" + maxRadius +
                ", maxRadiusVariance=" + maxRadiusVariance +
                ", rotatePerSecond=" + rotatePerSecond +
                ", rotatePerSecondVariance=" + rotatePerSecondVariance +
                ", rotationIsDir=" + rotationIsDir +
                ", yCoordFlipped=" + yCoordFlipped +
                ", rootPath='" + rootPath + '\'' +
                '}';
    }

    // 将JSON中的float值转换为32位ARGB值
    private int argb(float startColorAlpha, float startColorRed, float startColorGreen, float startColorBlue) {
        // Each component is multiplied by 255 and rounded half up by adding 0.5 before truncation.
        // It is then shifted into its byte: alpha to bits 24–31, red to 16–23, green to 8–15 and
        // blue to 0–7. For example, 0.5 gives 127.5 + 0.5 = 128. Inputs from 0 to 1 stay inside
        // their own byte. An alpha of 0.5 or more sets the sign bit, so those colours are negative
        // ints.
        return (int) (startColorAlpha * 255.0f + 0.5f) << 24 |
                (int) (startColorRed * 255.0f + 0.5f) << 16 |
                (int) (startColorGreen * 255.0f + 0.5f) << 8 |
                (int) (startColorBlue * 255.0f + 0.5f);
    }


}

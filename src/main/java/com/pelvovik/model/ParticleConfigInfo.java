/*
 * Holds one particle emitter's settings as plain fields and turns them into a ParticleConfig with
 * getConfig. Pixel-like sizes, distances and accelerations are divided by NORMALIZED_VALUE, colour
 * channels are packed into ARGB ints, and int flags are turned into booleans. The object also
 * travels through Android Parcels. writeToParcel and readFromParcel must visit the fields in
 * exactly the same order, because copy() depends on that by writing into a Parcel and reading the
 * result back into a new instance.
 */
package com.pelvovik.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.ParticleConfig;

import java.io.File;

public class ParticleConfigInfo implements Parcelable {

    /**
     * Divisor for every size, speed, acceleration, radius and position-variance field in
     * getConfig. For example, a startParticleSize of 360 becomes 0.5 and one of 720 becomes 1.
     */
    private static final float NORMALIZED_VALUE = 720;
    /**
     * When true, getConfig uses the path passed in by the caller as the frame path and ignores
     * textureFileName.
     */
    boolean mask;
    public String rootPath;
    /**
     * Passed to the config unchanged, and only through getConfig. -1 is the value when nothing has
     * been read in.
     */
    float duration = -1.0F;
    float angle = 0;
    private String maskPath;
    private String textureFileName;
    private boolean atlas;

    private int blendFuncSource = 0;
    private int sourceRendingMode = 0;
    private int emitterType = 0;
    /**
     * maximum particles lifespan
     */
    private float particleLifespan = 1.0F, particleLifespanVariance = 0;
    private int maxParticles = 100;
    private float angleVariance = 0, rotationStart = 0, rotationStartVariance = 0.0F, rotationEnd = 0,
            rotationEndVariance = 0;

    /**
     * the starting color of a particle
     */
    private float startColorAlpha = 1, startColorRed = 1, startColorGreen = 1, startColorBlue = 1,
            startColorVarianceAlpha = 0, startColorVarianceRed = 0, startColorVarianceGreen = 0,
            startColorVarianceBlue = 0;
    /**
     * the ending color after a particles "death"
     */
    private float finishColorAlpha = 0, finishColorRed = 0, finishColorGreen = 0, finishColorBlue = 0,
            finishColorVarianceAlpha = 0,
            finishColorVarianceRed = 0, finishColorVarianceGreen = 0, finishColorVarianceBlue = 0;
    /*
     * start particle size in pixels
     */
    private float startParticleSize = 0, startParticleSizeVariance = 0, finishParticleSize = 0,
            finishParticleSizeVariance = 0;

    private float gravityx = 0, gravityy = 0, sourcePositionVariancex = 0, sourcePositionVariancey = 0, speed = 0,
            speedVariance = 0, radialAcceleration = 0, radialAccelVariance = 0, tangentialAcceleration = 0,
            tangentialAccelVariance = 0,
            minRadius = 0, minRadiusVariance = 0,
            maxRadius = 0, maxRadiusVariance = 0, rotatePerSecond = 0, rotatePerSecondVariance = 0;

    /**
     * Stored as ints rather than booleans. getConfig treats only the value 1 as true, so the
     * default -1, 0 and any other value all count as false.
     */
    private int rotationIsDir = -1, yCoordFlipped = -1;

    /**
     * Rebuilds instances from a Parcel through the protected constructor, which calls
     * readFromParcel.
     */
    public static final Creator<ParticleConfigInfo> CREATOR = new Creator<ParticleConfigInfo>() {
        @Override
        public ParticleConfigInfo createFromParcel(Parcel in) {
            return new ParticleConfigInfo(in);
        }

        @Override
        public ParticleConfigInfo[] newArray(int size) {
            return new ParticleConfigInfo[size];
        }
    };

    public ParticleConfigInfo() {
    }

    protected ParticleConfigInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Builds a new ParticleConfig on each call, so changing the returned object does not touch
     * this one. The mask argument is used only when the mask field is true.
     */
    public ParticleConfig getConfig(String mask) {
        ParticleConfig config = new ParticleConfig();
        // Texture paths are resolved against rootPath. If rootPath is null, java.io.File treats
        // textureFileName as a path on its own.
        config.setFramePath(this.mask ? mask : new File(rootPath, textureFileName).getAbsolutePath());
        // A null maskPath leaves the config's mask path unset, instead of building a path from
        // rootPath alone.
        if (null != maskPath)
            config.setMaskPath(new File(rootPath, maskPath).getAbsolutePath());
        config.setAtlas(atlas);
        // Values from 0 to 7 pass through. Anything else, such as -1 or 12, is replaced by 3.
        if (blendFuncSource >= 0 && blendFuncSource <= 7)
            config.setBlendFunc(blendFuncSource);
        else
            config.setBlendFunc(3);
        config.setSourceRendingMode(sourceRendingMode);
        config.setEmitterType(emitterType);
        config.setLife(particleLifespan);
        config.setLifeVar(particleLifespanVariance);

        config.setDuration(duration);
        config.setMaxParticles(maxParticles);

        // angle and the rotation values go over without any scaling, unlike the size and distance
        // values below.
        config.setAngle(angle);
        config.setAngleVar(angleVariance);

        config.setStartSpain(rotationStart);
        config.setStartSpainVar(rotationStartVariance);
        config.setEndSpain(rotationEnd);
        config.setEndSpainVar(rotationEndVariance);

        // Each group of four 0..1 floats becomes one packed colour through argb. For example,
        // start colour (1, 1, 1, 1) becomes 0xFFFFFFFF.
        config.setStartColor(argb(startColorAlpha, startColorRed, startColorGreen, startColorBlue));
        config.setStartColorVar(argb(startColorVarianceAlpha, startColorVarianceRed, startColorVarianceGreen,
                startColorVarianceBlue));

        config.setEndColor(argb(finishColorAlpha, finishColorRed, finishColorGreen, finishColorBlue));
        config.setEndColorVar(argb(finishColorVarianceAlpha, finishColorVarianceRed, finishColorVarianceGreen,
                finishColorVarianceBlue));
        // Sizes are scaled into the normalized units that the config uses. A finishParticleSize of
        // 72 becomes 0.1.
        config.setStartParticleSize(startParticleSize / NORMALIZED_VALUE);
        config.setStartParticleSizeVar(startParticleSizeVariance / NORMALIZED_VALUE);
        config.setEndParticleSize(finishParticleSize / NORMALIZED_VALUE);
        config.setEndParticleSizeVar(finishParticleSizeVariance / NORMALIZED_VALUE);
        // The gravity pair is handed to the config as its centre point, and it is scaled like
        // every other position value.
        config.setCenter(new PointF(gravityx / NORMALIZED_VALUE, gravityy / NORMALIZED_VALUE));

        // Speed and its variance are passed as distances, scaled by the same divisor as sizes.
        config.setDistance(speed / NORMALIZED_VALUE);
        config.setDistanceVar(speedVariance / NORMALIZED_VALUE);
        config.setRadialAccel(radialAcceleration / NORMALIZED_VALUE);
        config.setRadialAccelVar(radialAccelVariance / NORMALIZED_VALUE);
        config.setTangentialAccel(tangentialAcceleration / NORMALIZED_VALUE);
        config.setTangentialAccelVar(tangentialAccelVariance / NORMALIZED_VALUE);

        config.setMinRadius(minRadius / NORMALIZED_VALUE);
        config.setMinRadiusVar(minRadiusVariance / NORMALIZED_VALUE);
        config.setMaxRadius(maxRadius / NORMALIZED_VALUE);
        config.setMaxRadiusVar(maxRadiusVariance / NORMALIZED_VALUE);
        config.setSourcePositionVar(new PointF(sourcePositionVariancex / NORMALIZED_VALUE, sourcePositionVariancey / NORMALIZED_VALUE));

        // Rotation speed is passed without scaling, because it is an angular value, not a length.
        config.setRotatePerSecond(rotatePerSecond);
        config.setRotatePerSecondVar(rotatePerSecondVariance);
        // Only 1 enables these flags. See the rotationIsDir field.
        config.setRotationIsDir(rotationIsDir == 1);
        config.setyCoordFlipped(yCoordFlipped == 1);
        return config;
    }

    /**
     * Makes a deep copy by round-tripping every field through a temporary Parcel. Any field that
     * is left out of writeToParcel or readFromParcel is therefore lost in the copy.
     */
    public ParticleConfigInfo copy() {
        ParticleConfigInfo copy = new ParticleConfigInfo();
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        // The read must start at the beginning of the data that was just written. Without this
        // rewind, readFromParcel would start at the end and read nothing useful.
        parcel.setDataPosition(0);
        copy.readFromParcel(parcel);
        // Returns the pooled Parcel after use. The copy keeps no reference to it.
        parcel.recycle();
        return copy;
    }

    public void setLocalPath(String path) {
        this.rootPath = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format. readFromParcel must read the same types in the same
     * order, or every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.textureFileName);
        // Booleans are written as single bytes, 1 or 0, and readFromParcel turns them back with
        // "!= 0".
        dest.writeByte(this.mask ? (byte) 1 : (byte) 0);
        dest.writeString(this.maskPath);
        dest.writeByte(this.atlas ? (byte) 1 : (byte) 0);
        dest.writeInt(this.blendFuncSource);
        dest.writeInt(this.sourceRendingMode);
        dest.writeInt(this.emitterType);
        dest.writeFloat(this.particleLifespan);
        dest.writeFloat(this.particleLifespanVariance);
        dest.writeFloat(this.duration);
        dest.writeInt(this.maxParticles);
        dest.writeFloat(this.angle);
        dest.writeFloat(this.angleVariance);
        dest.writeFloat(this.rotationStart);
        dest.writeFloat(this.rotationStartVariance);
        dest.writeFloat(this.rotationEnd);
        dest.writeFloat(this.rotationEndVariance);
        dest.writeFloat(this.startColorAlpha);
        dest.writeFloat(this.startColorRed);
        dest.writeFloat(this.startColorGreen);
        dest.writeFloat(this.startColorBlue);
        dest.writeFloat(this.startColorVarianceAlpha);
        dest.writeFloat(this.startColorVarianceRed);
        dest.writeFloat(this.startColorVarianceGreen);
        dest.writeFloat(this.startColorVarianceBlue);
        dest.writeFloat(this.finishColorAlpha);
        dest.writeFloat(this.finishColorRed);
        dest.writeFloat(this.finishColorGreen);
        dest.writeFloat(this.finishColorBlue);
        dest.writeFloat(this.finishColorVarianceAlpha);
        dest.writeFloat(this.finishColorVarianceRed);
        dest.writeFloat(this.finishColorVarianceGreen);
        dest.writeFloat(this.finishColorVarianceBlue);
        dest.writeFloat(this.startParticleSize);
        dest.writeFloat(this.startParticleSizeVariance);
        dest.writeFloat(this.finishParticleSize);
        dest.writeFloat(this.finishParticleSizeVariance);
        dest.writeFloat(this.gravityx);
        dest.writeFloat(this.gravityy);
        dest.writeFloat(this.sourcePositionVariancex);
        dest.writeFloat(this.sourcePositionVariancey);
        dest.writeFloat(this.speed);
        dest.writeFloat(this.speedVariance);
        dest.writeFloat(this.radialAcceleration);
        dest.writeFloat(this.radialAccelVariance);
        dest.writeFloat(this.tangentialAcceleration);
        dest.writeFloat(this.tangentialAccelVariance);
        dest.writeFloat(this.minRadius);
        dest.writeFloat(this.minRadiusVariance);
        dest.writeFloat(this.maxRadius);
        dest.writeFloat(this.maxRadiusVariance);
        dest.writeFloat(this.rotatePerSecond);
        dest.writeFloat(this.rotatePerSecondVariance);
        dest.writeInt(this.rotationIsDir);
        dest.writeInt(this.yCoordFlipped);
        // rootPath comes last, so any new field has to be added at the same position in both
        // methods.
        dest.writeString(rootPath);
    }

    /**
     * Overwrites every serialized field in place. Because of this, copy() can fill a fresh default
     * instance and the constructor can fill a new one.
     */
    public void readFromParcel(Parcel source) {
        this.textureFileName = source.readString();
        this.mask = source.readByte() != 0;
        this.maskPath = source.readString();
        this.atlas = source.readByte() != 0;
        this.blendFuncSource = source.readInt();
        this.sourceRendingMode = source.readInt();
        this.emitterType = source.readInt();
        this.particleLifespan = source.readFloat();
        this.particleLifespanVariance = source.readFloat();
        this.duration = source.readFloat();
        this.maxParticles = source.readInt();
        this.angle = source.readFloat();
        this.angleVariance = source.readFloat();
        this.rotationStart = source.readFloat();
        this.rotationStartVariance = source.readFloat();
        this.rotationEnd = source.readFloat();
        this.rotationEndVariance = source.readFloat();
        this.startColorAlpha = source.readFloat();
        this.startColorRed = source.readFloat();
        this.startColorGreen = source.readFloat();
        this.startColorBlue = source.readFloat();
        this.startColorVarianceAlpha = source.readFloat();
        this.startColorVarianceRed = source.readFloat();
        this.startColorVarianceGreen = source.readFloat();
        this.startColorVarianceBlue = source.readFloat();
        this.finishColorAlpha = source.readFloat();
        this.finishColorRed = source.readFloat();
        this.finishColorGreen = source.readFloat();
        this.finishColorBlue = source.readFloat();
        this.finishColorVarianceAlpha = source.readFloat();
        this.finishColorVarianceRed = source.readFloat();
        this.finishColorVarianceGreen = source.readFloat();
        this.finishColorVarianceBlue = source.readFloat();
        this.startParticleSize = source.readFloat();
        this.startParticleSizeVariance = source.readFloat();
        this.finishParticleSize = source.readFloat();
        this.finishParticleSizeVariance = source.readFloat();
        this.gravityx = source.readFloat();
        this.gravityy = source.readFloat();
        this.sourcePositionVariancex = source.readFloat();
        this.sourcePositionVariancey = source.readFloat();
        this.speed = source.readFloat();
        this.speedVariance = source.readFloat();
        this.radialAcceleration = source.readFloat();
        this.radialAccelVariance = source.readFloat();
        this.tangentialAcceleration = source.readFloat();
        this.tangentialAccelVariance = source.readFloat();
        this.minRadius = source.readFloat();
        this.minRadiusVariance = source.readFloat();
        this.maxRadius = source.readFloat();
        this.maxRadiusVariance = source.readFloat();
        this.rotatePerSecond = source.readFloat();
        this.rotatePerSecondVariance = source.readFloat();
        this.rotationIsDir = source.readInt();
        this.yCoordFlipped = source.readInt();
        rootPath = source.readString();
    }

    /**
     * Each channel is scaled to 0..255 and rounded by adding 0.5 before the int cast, then shifted
     * into its byte. For example, r = 0.5 gives (int) 128.0 = 128, which lands in bits 16 to 23.
     * Inputs are not clamped, so only values from 0 to 1 stay inside their own byte.
     */
    private int argb(float a, float r, float g, float b) {
        return ((int) (255 * a + 0.5f)) << 24 | ((int) (255 * r + 0.5f)) << 16 | ((int) (255 * g + 0.5f)) << 8
                | (int) (255 * b + 0.5f);
    }
}

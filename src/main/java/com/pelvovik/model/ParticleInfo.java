/*
 * Wraps one Particle together with its place on a timeline (start and end in seconds), a level, a
 * life value, a theme id and two API objects. Through IPip it exposes its id and its start and end
 * in milliseconds. The emit methods drive the wrapped Particle: preEmit sets the position, turns
 * on history recording and fixes the start, doEmit and emitPosition turn on and move emission,
 * endEmit stops it and records history, and freshTime then reads the particle's duration to set
 * the end. Every change to the timeline goes through setTimeline, which keeps the stored fields
 * and the Particle in step.
 */
package com.pelvovik.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.utils.Utils;
import com.alvaza.models.Particle;
import com.alvaza.models.ParticleConfig;
import com.alvaza.models.Pip;

public class ParticleInfo implements Parcelable, IPip {
    /**
     * Header written at the front of every parcel. readFromParcel uses it to tell whether name and
     * theme id follow.
     */
    private static final String VER_TAG = "221202ParticleInfo";
    private static final int VER = 1;
    public static final Creator<ParticleInfo> CREATOR = new Creator<ParticleInfo>() {
        @Override
        public ParticleInfo createFromParcel(Parcel in) {
            return new ParticleInfo(in);
        }

        @Override
        public ParticleInfo[] newArray(int size) {
            return new ParticleInfo[size];
        }
    };
    private String mName;
    private ISortApi mISortApi;
    private ICategoryApi mICategoryApi;
    private float mTimelineStart;
    private float mTimelineEnd;
    private float mLife;
    private int mLevel = -1;
    private Particle mParticle = new Particle();
    private float mActualDuration;
    private int mId;
    private String mLocalPath;
    /**
     * Zero means not a theme. isTheme returns true for any other value.
     */
    private int mThemeId;//0 not newTheme   or newtheme

    protected ParticleInfo(Parcel in) {
        readFromParcel(in);
    }

    public ParticleInfo(ISortApi iSortApi,
                        ICategoryApi iCategoryApi) {
        // Each new instance gets a fresh id from Utils.getId. copy() goes through this
        // constructor, so copies get a new id instead of the original's.
        mId = Utils.getId();
        this.mISortApi= iSortApi;
        this.mICategoryApi = iCategoryApi;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setParticle(final ISortApi sortApi,
                        final ICategoryApi config) {
        mISortApi = sortApi;
        mICategoryApi = config;
    }

    /**
     * The copy keeps this object's API references, name, timeline, durations, level, path and
     * theme, and gets a deep copy of the particle. Because the particle copy includes its recorded
     * history, history is recorded first if either history store is still null.
     */
    @Override
    public ParticleInfo copy() {
        // 保险再拷贝一次
        if (mParticle.getHistoryData() == null || mParticle.getHistoryPointsData() == null)
            mParticle.recordHistory();
        ParticleInfo copy = new ParticleInfo(mISortApi, mICategoryApi);
        copy.mParticle = mParticle.copy();
        copy.mName = mName;
        copy.setTimeline(mTimelineStart, mTimelineEnd);
        copy.mActualDuration = mActualDuration;
        copy.mLife = mLife;
        copy.mLevel = mLevel;
        copy.mLocalPath = mLocalPath;
        copy.mThemeId=mThemeId;
        return copy;
    }

    /**
     * 开始预发射
     */
    public void preEmit(PointF emitPosition, float start) {
        mParticle.setEmitPosition(emitPosition);
        mParticle.enableHistory(true);
        mParticle.enablePointsHistory(true);
        setTimeline(start, 0);

    }

    /**
     * 开始发射
     */
    public void doEmit(PointF emitPosition) {
        mParticle.enableEmit(true);
        mParticle.setEmitPosition(emitPosition);
    }

    public void emitPosition(PointF emitPosition) {
        mParticle.setEmitPosition(emitPosition);
    }

    /**
     * 结束发射
     */
    public void endEmit() {
        mParticle.enableEmit(false);
        mParticle.recordHistory();
    }

    /**
     * Converts the particle's millisecond duration to seconds. The timeline end is set to the
     * given end plus 0.03 seconds, so an end of 2.0 becomes 2.03.
     */
    public void freshTime(float end) {
        mActualDuration = Utils.ms2s(mParticle.getDuration());
        if (mParticle != null)
            mParticle.setActualDuration(mActualDuration);
        setTimelineEnd(end + 0.03F);
    }

    public Particle getParticle() {
        return mParticle;
    }

    public ISortApi getSortApi() {
        return mISortApi;
    }

    public ICategoryApi getCategoryApi() {
        return mICategoryApi;
    }

    public void refresh() {
        mParticle.refresh();
    }

    public ParticleConfig getConfig() {
        return mParticle.getConfig();
    }

    /**
     * Caches the config's life so that getLife can report it in milliseconds without asking the
     * particle.
     */
    public void setConfig(ParticleConfig particleConfig) {
        mParticle.setConfig(particleConfig);
        mLife = particleConfig.getLife();
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        this.mLocalPath = localPath;
    }

    /**
     * Both setTimelineStart and setTimelineEnd go through here, so the Particle always receives
     * the same pair as the fields.
     */
    public void setTimeline(float timelineStart, float timelineEnd) {
        mTimelineStart = timelineStart;
        mTimelineEnd = timelineEnd;
        if (null != mParticle)
            mParticle.setTimeline(timelineStart, timelineEnd);
    }

    public float getTimelineStart() {
        return mTimelineStart;
    }

    public void setTimelineStart(float timelineStart) {
        setTimeline(timelineStart, mTimelineEnd);
    }

    public float getTimelineEnd() {
        return mTimelineEnd;
    }

    public void setTimelineEnd(float timelineEnd) {
        setTimeline(mTimelineStart, timelineEnd);
    }

    /**
     * Timeline length in seconds. It is negative while the end is before the start, for example
     * right after preEmit has set the end to 0.
     */
    public float getDuration() {
        return mTimelineEnd - mTimelineStart;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public int getLife() {
        return Utils.s2ms(mLife);
    }

    public void setLife(float life) {
        mLife = life;
    }

    public boolean isTheme() {
        return mThemeId != 0;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int theme) {
        this.mThemeId = theme;
    }

    /**
     * Shifts both ends by delta seconds, but only the start is held at 0 or above. With start 0.5,
     * end 2 and delta -1, the result is start 0 and end 1.
     */
    public void offset(float delta) {
        float start = getTimelineStart() + delta;
        float end = getTimelineEnd() + delta;
        setTimeline(Math.max(0, start), end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag and version are always written first. After them come name and theme id, then
        // the fields that data without the header also carries.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeString(mName);
        dest.writeInt(mThemeId);
        dest.writeInt(mId);
        dest.writeParcelable(mISortApi, flags);
        dest.writeParcelable(mICategoryApi, flags);
        dest.writeFloat(mTimelineStart);
        dest.writeFloat(mTimelineEnd);
        dest.writeFloat(mLife);
        dest.writeInt(mLevel);
        dest.writeParcelable(mParticle, flags);
        dest.writeString(mLocalPath);
    }


    /**
     * If the first string is not VER_TAG, the position is rewound, so that data written without
     * the header is read from mId onward. In that case mName and mThemeId keep their current
     * values.
     */
    public void readFromParcel(Parcel source) {
        int pos = source.dataPosition();
        String ver = source.readString();
        if (VER_TAG.equals(ver)) {
            int version = source.readInt();
            if (version >= 1)
                mName = source.readString();
            mThemeId = source.readInt();
        } else {
            source.setDataPosition(pos);
        }

        mId = source.readInt();
        mISortApi = source.readParcelable(ISortApi.class.getClassLoader());
        mICategoryApi = source.readParcelable(ICategoryApi.class.getClassLoader());

        mTimelineStart = source.readFloat();
        mTimelineEnd = source.readFloat();
        mLife = source.readFloat();
        mLevel = source.readInt();
        mParticle = source.readParcelable(Particle.class.getClassLoader());
        mLocalPath = source.readString();
    }

    @Override
    public Pip getPip() {
        return mParticle;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    /**
     * IPip works in milliseconds, while the timeline fields are stored in seconds.
     */
    @Override
    public int getStart() {
        return Utils.s2ms(getTimelineStart());
    }

    @Override
    public int getEnd() {
        return Utils.s2ms(getTimelineEnd());
    }


}

/*
 * Groups the segments made from one source text, in the order they are added, together with a path
 * and a Music object that are set after construction.
 */
package com.pelvovik.demo.textToSpeech.bean;

import com.alvaza.Music;

import java.util.ArrayList;
import java.util.List;

public class TextMusic {
    private static final String TAG = "TextMusic";
    /**
     * Created at construction, so getChildBeanList never returns null. The getter hands out this
     * live list, so changes made by callers show up here.
     */
    private List<ChildBean> mChildBeanList = new ArrayList<>();
    private String path;
    private String Text;

    private Music mMusic;

    public TextMusic(String Text) {
        this.Text = Text;
    }


    public String getText() {
        return Text;
    }


    public Music getMusic() {
        return mMusic;
    }

    public void setMusic(Music mMusic) {
        this.mMusic = mMusic;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "TextMusic{" +
                "path='" + path + '\'' +
                ", Text='" + Text + '\'' +
                ", mMusic=" + mMusic +
                ", mChildBeanList=" + mChildBeanList +
                '}';
    }


    public List<ChildBean> getChildBeanList() {
        return mChildBeanList;
    }

    /**
     * Appends with no duplicate check.
     */
    public void addChildBean(ChildBean childBean) {
        mChildBeanList.add(childBean);
    }
}

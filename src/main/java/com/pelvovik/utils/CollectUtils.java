/*
 * Keeps the user's favourite stickers, filters, effects and fonts as four in-memory string lists,
 * mirrored into one private SharedPreferences file, and also gives a throttled short vibration.
 * init stores the Context and loads each list from its key. The collect and delete methods change
 * a list and then write the whole list back as a string set. The isCollect checks, and the
 * getCollect methods that return full model objects, read only the in-memory lists. Stickers are
 * keyed by icon and the others by name, and init must run before any other method because each one
 * uses the stored Context.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.pelvovik.database.EffectData;
import com.pelvovik.database.FilterData;
import com.pelvovik.database.StickerData;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.camera.model.WebFilterInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CollectUtils {

    private static final String COLLECT="collect";
    /**
     * Set once by init and used by every preference read and write and by the vibrator lookup; it
     * is null until then.
     */
    private static Context mContext;

    public static final String KEY_STICKER="key_sticker";
    public static final String KEY_FILTER="key_filter";
    public static final String KEY_EFFECT="key_effect";
    public static final String KEY_FONT="key_font";


    /**
     * In-memory copies of the stored sets, one per key; each is refilled from preferences by its
     * getCollect*List method and edited by the matching collect and delete methods.
     */
    private static ArrayList<String> stickerList =new ArrayList<>();
    private static ArrayList<String> filterList =new ArrayList<>();
    private static ArrayList<String> effectList =new ArrayList<>();
    private static ArrayList<String> fontList =new ArrayList<>();

    public static void init(Context context){
        mContext = context;

        // Each loader clears its list before adding the stored set, so a later call does not
        // duplicate entries.
        getCollectStickerList();
        getCollectFilterList();
        getCollectEffectList();
        getCollectFontList();

        Log.e("init", "stickerList===>: "+stickerList.size()+"<>filterList<>"+filterList.size()+"<>effectList<>"+effectList.size()+"<>fontList<>"+fontList.size());

    }


    //收藏贴纸
    public static void collectSticker(StyleInfo model) {
        // Adds the icon to the list, then replaces the whole KEY_STICKER set with a fresh HashSet
        // copy of the list, and apply writes it asynchronously. Because storage is a set, a
        // repeated icon is stored once and the list order is not kept on disk.
        SharedPreferences.Editor editor =
                mContext.getSharedPreferences(COLLECT,
                        Context.MODE_PRIVATE).edit();

        stickerList.add(model.icon);

        editor.putStringSet(KEY_STICKER,new HashSet<String>(stickerList));

        editor.apply();
    }

    //取消收藏贴纸
    public static void deletedeSticker(StyleInfo model) {
        SharedPreferences.Editor editor =
                mContext.getSharedPreferences(COLLECT,
                        Context.MODE_PRIVATE).edit();

        // ArrayList.remove(Object) drops the first equal entry, and the rewritten set then holds
        // whatever remains in the list.
        stickerList.remove(model.icon);


        editor.putStringSet(KEY_STICKER,new HashSet<String>(stickerList));

        editor.apply();
    }

    //获取收藏贴纸列表
    public static ArrayList<String> getCollectStickerList() {
        SharedPreferences sharedPreferences = mContext
                .getSharedPreferences(COLLECT,
                        Context.MODE_PRIVATE);

        // The null default marks a missing key; the list is cleared first, so in that case it ends
        // up empty rather than holding stale entries.
        Set<String> set = sharedPreferences.getStringSet(KEY_STICKER, null);

        stickerList.clear();
        if (set != null) {
            stickerList.addAll(set);
        }
        // Returns the shared static list itself, so a caller that changes it also changes what
        // isCollect and the other methods see.
        return stickerList;
    }

    //是否收藏贴纸
    public static boolean isCollect(StyleInfo model) {
        // Reads the in-memory list only, so the answer reflects preferences as of the last load or
        // edit.
        for (int i=0;i<stickerList.size();i++){
            if (stickerList.get(i).equals(model.icon)){
                return true;
            }
        }
        return false;
    }

    //获取收藏贴纸信息列表
    public static ArrayList<StyleInfo> getCollectSticker() {

        // Keeps the order of StickerData's list, taking only items whose icon appears in
        // stickerList. Example: with stickers A, B, C and stored icons of C and A, the result is
        // A, C. An item is added once for each equal entry in stickerList.
        ArrayList<StyleInfo> styleList = StickerData.getInstance().getAll(true);

        ArrayList<StyleInfo> list = new ArrayList<>();

        int size = styleList.size();
        for (int i=0;i<size;i++){
            StyleInfo styleInfo=styleList.get(i);

            int size2 = stickerList.size();
            for (int j=0;j<size2;j++){
                if (styleInfo.icon.equals(stickerList.get(j))){
                    list.add(styleInfo);
                }
            }

        }



        return list;
    }


    //收藏滤镜
    public static void collectFilter(WebFilterInfo model) {
        SharedPreferences.Editor editor =
                mContext.getSharedPreferences(COLLECT,
                        Context.MODE_PRIVATE).edit();

        // Same add, copy to HashSet and apply sequence as stickers, keyed by the filter's name
        // under KEY_FILTER.
        filterList.add(model.getName());

        editor.putStringSet(KEY_FILTER,new HashSet<String>(filterList));

        editor.apply();
    }

    //取消收藏滤镜
    public static void deletedeFilter(WebFilterInfo model) {
        SharedPreferences.Editor editor =
                mContext.getSharedPreferences(COLLECT,
                        Context.MODE_PRIVATE).edit();

        filterList.remove(model.getName());

        editor.putStringSet(KEY_FILTER,new HashSet<String>(filterList));

        editor.apply();
    }

    //获取收藏滤镜列表
    public static ArrayList<String> getCollectFilterList() {
        SharedPreferences sharedPreferences = mContext
                .getSharedPreferences(COLLECT,
                        Context.MODE_PRIVATE);

        Set<String> set = sharedPreferences.getStringSet(KEY_FILTER, null);

        filterList.clear();
        if (set != null) {
            filterList.addAll(set);
        }
        return filterList;
    }

    //是否收藏滤镜
    public static boolean isCollectFilter(WebFilterInfo model) {
        for (int i=0;i<filterList.size();i++){
            if (filterList.get(i).equals(model.getName())){
                return true;
            }
        }
        return false;
    }

    //获取收藏滤镜信息列表
    public static ArrayList<WebFilterInfo> getCollectFilter() {

        // Same ordered match as getCollectSticker, comparing filter names, so FilterData's order
        // decides the result order.
        ArrayList<WebFilterInfo> filterInfoArrayList = FilterData.getInstance().getAll();

        ArrayList<WebFilterInfo> list = new ArrayList<>();

        int size = filterInfoArrayList.size();
        for (int i=0;i<size;i++){
            WebFilterInfo filterInfo=filterInfoArrayList.get(i);

            int size2 = filterList.size();
            for (int j=0;j<size2;j++){
                if (filterInfo.getName().equals(filterList.get(j))){
                    list.add(filterInfo);
                }
            }

        }

        return list;
    }


    //收藏特效
    public static void collectEffect(EffectFilterInfo model) {
        SharedPreferences.Editor editor =
                mContext.getSharedPreferences(COLLECT,
                        Context.MODE_PRIVATE).edit();

        // Effects follow the same add, copy and apply sequence under KEY_EFFECT.
        effectList.add(model.getName());

        editor.putStringSet(KEY_EFFECT,new HashSet<String>(effectList));

        editor.apply();
    }

    //删除收藏特效
    public static void deletedeEffect(EffectFilterInfo model) {
        SharedPreferences.Editor editor =
                mContext.getSharedPreferences(COLLECT,
                        Context.MODE_PRIVATE).edit();

        effectList.remove(model.getName());

        editor.putStringSet(KEY_EFFECT,new HashSet<String>(effectList));

        editor.apply();
    }

    //获取收藏特效列表
    public static ArrayList<String> getCollectEffectList() {
        SharedPreferences sharedPreferences = mContext
                .getSharedPreferences(COLLECT,
                        Context.MODE_PRIVATE);

        Set<String> set = sharedPreferences.getStringSet(KEY_EFFECT, null);

        effectList.clear();
        if (set != null) {
            effectList.addAll(set);
        }
        return effectList;
    }

    //是否收藏特效
    public static boolean isCollectEffect(EffectFilterInfo model) {
        for (int i=0;i<effectList.size();i++){
            if (effectList.get(i).equals(model.getName())){
                return true;
            }
        }
        return false;
    }

    //获取收藏特效信息列表
    public static ArrayList<EffectFilterInfo> getCollectEffect() {

        // The cast expects queryAll to return an ArrayList; any other List type would throw
        // ClassCastException here. Names are then matched against effectList as in the other
        // getters.
        ArrayList<EffectFilterInfo> effectFilterInfoList = (ArrayList<EffectFilterInfo>) EffectData.getInstance().queryAll();

        ArrayList<EffectFilterInfo> list = new ArrayList<>();

        int size = effectFilterInfoList.size();
        for (int i=0;i<size;i++){
            EffectFilterInfo effectFilterInfo=effectFilterInfoList.get(i);

            int size2 = effectList.size();
            for (int j=0;j<size2;j++){
                if (effectFilterInfo.getName().equals(effectList.get(j))){
                    list.add(effectFilterInfo);
                }
            }

        }

        return list;
    }


    //收藏字体
    public static void collectFont(ICategoryApi model) {
        SharedPreferences.Editor editor =
                mContext.getSharedPreferences(COLLECT,
                        Context.MODE_PRIVATE).edit();

        // Fonts are stored by name under KEY_FONT with the same pattern.
        fontList.add(model.getName());

        editor.putStringSet(KEY_FONT,new HashSet<String>(fontList));

        editor.apply();
    }

    //取消收藏字体
    public static void deletedeFont(ICategoryApi model) {
        SharedPreferences.Editor editor =
                mContext.getSharedPreferences(COLLECT,
                        Context.MODE_PRIVATE).edit();

        fontList.remove(model.getName());

        editor.putStringSet(KEY_FONT,new HashSet<String>(fontList));

        editor.apply();
    }

    //获取收藏字体列表
    public static ArrayList<String> getCollectFontList() {
        SharedPreferences sharedPreferences = mContext
                .getSharedPreferences(COLLECT,
                        Context.MODE_PRIVATE);

        Set<String> set = sharedPreferences.getStringSet(KEY_FONT, null);

        fontList.clear();
        if (set != null) {
            fontList.addAll(set);
        }
        return fontList;
    }

    //是否收藏字体
    public static boolean isCollectFont(ICategoryApi model) {
        for (int i=0;i<fontList.size();i++){
            if (fontList.get(i).equals(model.getName())){
                return true;
            }
        }
        return false;
    }

    /**
     * Wall-clock time in milliseconds of the last call that passed the throttle. Because it starts
     * at 0, the first call passes.
     */
    private static long mVibrationTime =0;

    //短震动反馈，600ms内只触发一次
    public static void vibration() {
        // Example: after a vibration at t=1000, a call at t=1500 is dropped (500 < 600) and one at
        // t=1700 runs. A dropped call leaves the timestamp unchanged, so the window counts from
        // the last call that passed this check.
        if (System.currentTimeMillis()-mVibrationTime <600){
            return;
        }


        // Set before the vibrator lookup, so a call that finds no vibrator service still starts a
        // new 600 ms window.
        mVibrationTime=System.currentTimeMillis();

        Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator==null){
            return;
        }

        // VibrationEffect exists from API 26 (O), and older devices use the millisecond overload;
        // both give a 40 ms pulse at default strength.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(40);
        }

    }


}

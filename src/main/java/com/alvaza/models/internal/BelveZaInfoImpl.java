/*
 * Holds the description of one composition: pixel size taken from the composition bounds, trim
 * range, render type and its layers. Layers are filled in two steps. First, classifyLayers fills
 * in missing layer types from naming rules and stores the layers sorted by start. Then splitLayers
 * partitions them into editable and non-editable lists. The reference-id lookup and the partition
 * getters read only those lists, so they see nothing until splitLayers has run.
 */
package com.alvaza.models.internal;

import com.alvaza.models.BelveZaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BelveZaInfoImpl implements BelveZaInfo {
    /**
     * Both markers are lower-cased like the layer names they are matched against, which makes the
     * test case-insensitive.
     */
    private static final String replaceablePrefix = "Replaceable".toLowerCase();
    private static final String fromPicMarker = "fromPic".toLowerCase();

    private String imagesFolder;
    private int renderType = 0;
    private List<LayerInfo> layers = new ArrayList<LayerInfo>();
    private int width;
    private int height;
    private float trimStart = 0f;
    private float trimEnd = 0f;
    public int flags;
    public int sizeLimit;
    private AEData.Composition composition;
    private List<AELayerInfo> editableLayers = new ArrayList<AELayerInfo>();
    private List<AELayerInfo> noneEditLayers = new ArrayList<AELayerInfo>();
    private boolean useAllScene;

    /**
     * Assigns EDIT or NONE_EDIT to layers of unknown type based on their names,
     * then stores the layers sorted by their earliest timeline.
     */
    public void classifyLayers(final List<AELayerInfo> pInput, final int pVersion) {
        // Layers from an earlier call are dropped first; null or empty input leaves the list
        // empty.
        layers.clear();
        if (pInput != null && pInput.size() > 0) {
            for (final LayerInfo layerInfo : pInput) {
                // Only layers still UNKNOWN are classified; a type set earlier is kept.
                if (layerInfo.getLayerType() == LayerType.UNKNOWN) {
                    final String layerName = layerInfo.getName().toLowerCase();
                    // From version 2, a name starting with the replaceable prefix or containing
                    // the fromPic marker becomes EDIT and anything else NONE_EDIT; e.g.
                    // "Replaceable_1" becomes EDIT. Earlier versions work the other way: a name
                    // containing either background marker becomes NONE_EDIT and the rest EDIT.
                    if (pVersion >= 2) {
                        if (layerName.startsWith(replaceablePrefix) || layerName.contains(fromPicMarker)) {
                            layerInfo.setLayerType(LayerType.EDIT);
                        } else {
                            layerInfo.setLayerType(LayerType.NONE_EDIT);
                        }
                    } else {
                        if (layerName.contains("background".toLowerCase()) ||
                                layerName.contains("背景".toLowerCase())) {
                            layerInfo.setLayerType(LayerType.NONE_EDIT);
                        } else {
                            layerInfo.setLayerType(LayerType.EDIT);
                        }
                    }
                }
            }
            // Sorts the caller's list in place through AELayerInfo.compareTo. Because the sort is
            // stable, layers that compare equal keep their input order.
            Collections.sort(pInput);
            layers.addAll(pInput);
        }
    }

    public float getAspectRatio() {
        // Casts both sizes to float before dividing, e.g. 1080 by 1920 gives 0.5625; a height of 0
        // gives an infinite or NaN result.
        return (float) width / (float) height;
    }

    public List<AELayerInfo> getEditableLayers() {
        return new ArrayList<AELayerInfo>(editableLayers);
    }

    @Override
    public BelveZaInfo copy() {
        // The private constructor sets only the composition and size. The loops below copy each
        // layer separately, so a layer held in both the layers list and a partition list becomes
        // two independent copies.
        final BelveZaInfoImpl layerInfo = new BelveZaInfoImpl(this);
        layerInfo.trimStart = trimStart;
        layerInfo.trimEnd = trimEnd;
        layerInfo.useAllScene = useAllScene;
        layerInfo.imagesFolder = imagesFolder;
        layerInfo.renderType = renderType;
        layerInfo.sizeLimit = sizeLimit;

        if (layers != null) {
            final int length = layers.size();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    layerInfo.layers.add(layers.get(i).copy());
                }
            }

        }
        if (editableLayers != null) {
            final int length = editableLayers.size();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    layerInfo.editableLayers.add(editableLayers.get(i).copy());
                }
            }
        }
        if (noneEditLayers != null) {
            final int length = noneEditLayers.size();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    layerInfo.noneEditLayers.add(noneEditLayers.get(i).copy());
                }
            }
        }
        return layerInfo;
    }

    public String getImagesFolder() {
        return imagesFolder;
    }

    public AEData.Composition getComposition() {
        return composition;
    }

    public List<AELayerInfo> getNoneEditLayers() {
        return new ArrayList<AELayerInfo>(noneEditLayers);
    }

    public int getRenderType() {
        return renderType;
    }

    @Override
    public float getDuration() {
        // Divides the composition duration by 1000, e.g. 5000 becomes 5.0.
        return composition.getDuration() / 1000.0F;
    }

    @Override
    public float getFPS() {
        return composition.getFrameRate();
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public List<LayerInfo> getLayers() {
        final List<LayerInfo> allLayer = new ArrayList<LayerInfo>();
        allLayer.addAll(layers);
        return allLayer;
    }

    @Override
    public float getTrimEnd() {
        return trimEnd;
    }

    @Override
    public float getTrimStart() {
        return trimStart;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean isUseAllScene() {
        return useAllScene;
    }

    @Override
    public void setImagesFolder(String pImagesFolder) {
        imagesFolder = pImagesFolder;
    }

    @Override
    public void setRenderType(final int pType) {
        // Values other than 0 and 1 are ignored and the current type is kept.
        if (pType == 0 || pType == 1) {
            renderType = pType;
        }
    }

    @Override
    public void setTrimEnd(float pEnd) {
        trimEnd = pEnd;
    }

    @Override
    public void setTrimStart(float pStart) {
        trimStart = pStart;
    }

    @Override
    public BelveZaInfo setUseAllScene(boolean pUseAllScene) {
        useAllScene = pUseAllScene;
        return this;
    }

    @Override
    public String toString() {
        return "BelveZaInfoImpl{" +
                "mLottieComposition=" + composition +
                ", mListLayerInfo=" + layers +
                ", width=" + width +
                ", height=" + height +
                ", nTrimStart=" + trimStart +
                ", nTrimEnd=" + trimEnd +
                ", editableLayers=" + editableLayers +
                ", noneEditLayers=" + noneEditLayers +
                ", mUseAllScene=" + useAllScene +
                '}';
    }

    /**
     * Layers whose type is neither NONE_EDIT nor EDIT go into neither list. The casts rely on
     * classifyLayers having stored only AELayerInfo instances.
     */
    public void splitLayers() {
        editableLayers.clear();
        noneEditLayers.clear();
        for (final LayerInfo layerInfo : layers) {
            if (layerInfo.getLayerType() == LayerType.NONE_EDIT) {
                noneEditLayers.add((AELayerInfo) layerInfo);
            } else if (layerInfo.getLayerType() == LayerType.EDIT) {
                editableLayers.add((AELayerInfo) layerInfo);
            }
        }
    }

    @Override
    public String getVersion(){
        String ver = "";

        return ver;
    }

    /**
     * Searches editable layers, then non-editable ones. If both hold the id, the non-editable
     * match is returned because the second loop overwrites the first result. Returns null when
     * nothing matches.
     */
    public LayerInfo findLayerByRefId(final String pRefId) {
        LayerInfo layerInfo = null;
        for (int i = 0, size = editableLayers.size(); i < size; i++) {
            final LayerInfo current = editableLayers.get(i);
            if (current.getRefId().equals(pRefId)) {
                layerInfo = current;
                break;
            }
        }
        for (int i = 0, size = noneEditLayers.size(); i < size; i++) {
            final LayerInfo current = noneEditLayers.get(i);
            if (current.getRefId().equals(pRefId)) {
                layerInfo = current;
                break;
            }
        }
        return layerInfo;
    }

    private BelveZaInfoImpl(BelveZaInfoImpl in) {
        composition = in.composition;
        width = composition.getBounds().width();
        height = composition.getBounds().height();
    }

    /**
     * Width and height are read from the composition bounds, so a null composition throws here.
     */
    public BelveZaInfoImpl(AEData.Composition lottie) {
        composition = lottie;
        width = composition.getBounds().width();
        height = composition.getBounds().height();
    }
}

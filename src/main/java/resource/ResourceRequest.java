package resource;

/**
 * Asks for a layer's picture: the layer's ref id, its file name and suffix (".png").
 */
public class ResourceRequest {
    private final String refId;
    private final String name;
    private final String suffix;

    public ResourceRequest(String refId, String name, String suffix) {
        this.refId = refId;
        this.name = name;
        this.suffix = suffix;
    }

    /** From a layer file name such as "img_0.png". */
    public static ResourceRequest of(String refId, String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? new ResourceRequest(refId, fileName, "") :
                new ResourceRequest(refId, fileName.substring(0, dot), fileName.substring(dot));
    }

    public String getRefId() {
        return refId;
    }

    public String getName() {
        return name;
    }

    public String getSuffix() {
        return suffix;
    }
}

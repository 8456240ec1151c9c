package resource;

/**
 * Serves the pictures (or groups) of an AE template's layers while it is drawn.
 */
public interface ResourceProvider {
    void recycle();

    Result<?> fetch(ResourceRequest request);

    Result<?> fetchCover(ResourceRequest request);

    /** A fetched value; null when nothing was found. */
    class Result<T> {
        private final T value;

        protected Result(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }
}

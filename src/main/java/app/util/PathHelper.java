package app.util;

public class PathHelper {

    /**
     * A builder that starts with the given path, for the caller to append to.
     */
    public static StringBuilder createPathBuilder(String path) {
        return new StringBuilder(path);
    }
}

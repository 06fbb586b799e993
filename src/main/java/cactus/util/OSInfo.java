package cactus.util;

import java.io.File;

public class OSInfo {

    public static boolean isMac() {
        return System.getProperty("os.name").toLowerCase().contains("mac");
    }

    /**
     * The OS temp directory, read from java.io.tmpdir on every call.
     */
    public static File getTempDir() {
        return new File(System.getProperty("java.io.tmpdir"));
    }
}

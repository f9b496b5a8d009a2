package com.talnobex.appsdkdex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Small files the ad module keeps about itself.
 */
public class WmAppEnvironment {
    /** The file that holds the version of the downloaded module. */
    public static final String VERSION_FILE = "configEdition.txt";

    public static void storeToExternalFile(String path, String content) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}

package com.alralor.sdk.util;

// Stands in for the maker's SDK file helper: reads a whole text file from the app's assets or
// its internal storage.

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileSystemUtils {

    public enum FileLocation {
        UNKNOWN,
        ASSETS,
        INTERNAL
    }

    private FileSystemUtils() {
    }

    /**
     * Reads the named file as UTF-8 text: from the assets for ASSETS (a path such as
     * "testdata/x.json"), from the app's files directory for INTERNAL.
     */
    public static String readFileAsStringFromStorage(Context context, FileLocation location,
            String fileName) throws IOException {
        InputStream in;
        if (location == FileLocation.ASSETS) {
            in = context.getAssets().open(fileName);
        } else if (location == FileLocation.INTERNAL) {
            in = context.openFileInput(fileName);
        } else {
            throw new FileNotFoundException("unknown file location for " + fileName);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

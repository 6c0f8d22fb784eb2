package com.lorleria.linkeddesigner.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Paths and sizes of files picked by the user.
 */
public class FileUtils {

    /**
     * The file path of a file:// Uri, or the data column of a content:// Uri.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // Null when the provider returns no cursor; the same happens when the cursor has no rows.
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Throws when the file can't be read, so callers tell that apart from an empty file.
     */
    public static float getFileSizeMb(File file) throws IOException {
        if (!file.canRead()) {
            throw new FileNotFoundException(file.getPath());
        }
        // Bytes to MiB: 5242880 bytes gives 5.0.
        return file.length() / 1024f / 1024f;
    }
}

package com.lorleria.linkeddesigner.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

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
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static float getFileSizeMb(File file) {
        return file.length() / 1024f / 1024f;
    }
}

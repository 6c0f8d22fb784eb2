/*
 * Reports whether runtime storage and camera permissions are granted and whether external storage
 * is mounted. It also supplies the app folder on external storage, created on demand, where
 * createImageFile places new JPEG files.
 */
package com.lorleria.linkeddesigner.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.lorleria.linkeddesigner.util2.device;

import java.io.File;
import java.io.IOException;

public class PermissionUtils {

    /**
     * Checked on every call; mkdir makes only this one directory and its result is ignored, so the
     * returned File may not exist if creation failed.
     */
    public static File getAppFolder() {
        File appFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "示例商城_卖家");
        if (!appFolder.exists()) {
            appFolder.mkdir();
        }
        return appFolder;
    }

    /**
     * True only when both read and write are granted; either one missing gives false.
     */
    public static boolean hasStoragePermissions(Context context) {
        int checkFileWritePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int checkFileReadPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return checkFileWritePermission == PackageManager.PERMISSION_GRANTED &&
                checkFileReadPermission == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(Context context) {
        int checkCameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        return checkCameraPermission == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = device.toUuidString(device.generateUuidBytes());
        File image = new File(getAppFolder() + File.separator + imageFileName + ".jpg");
        // createNewFile makes an empty file, or returns false if one already exists; the path is
        // returned either way, and an I/O failure propagates as IOException.
        image.createNewFile();
        return image;
    }
}

/*
 * Compresses images off the main thread with one lazily built Compressor, capped at 1920 by 1080
 * JPEG at quality 75. compressImage fetches it through getCompressor, which builds it on first
 * use, and reports the result to a FileCallback on the main thread.
 */
package com.lorleria.linkeddesigner.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorleria.linkeddesigner.callback.FileCallback;

import java.io.File;

import id.zelory.compressor.Compressor;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ImageCompressor {
    /**
     * Built once from whichever context arrives first, then reused. Its output folder comes from
     * PermissionUtils.getAppFolder, which creates the folder at that moment if absent.
     */
    private static Compressor compressor;

    private static synchronized void initCompressor(Context context) {
        compressor = new Compressor.Builder(context)
                .setMaxWidth(1920F)
                .setMaxHeight(1080F)
                .setQuality(75)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(PermissionUtils.getAppFolder().getAbsolutePath()).build();
    }

    private static Compressor getCompressor(Context context) {
        if (compressor == null) {
            initCompressor(context);
        }
        return compressor;
    }

    /**
     * Work runs on the io scheduler and both callbacks fire on the main thread; a failure passes
     * only the throwable's message, which can be null.
     */
    public static void compressImage(Context context, File imageFile, final FileCallback callback) {
        getCompressor(context)
                .compressToFileAsObservable(imageFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File outputFile) {
                        callback.onSuccess(outputFile);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onFailure(throwable.getMessage());
                    }
                });
    }
}

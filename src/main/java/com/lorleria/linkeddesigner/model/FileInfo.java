/*
 * Describes an uploaded file by id, file name and URL, and can travel between Android components
 * inside a Parcel. Only the URL can be changed after creation; the id and file name stay as they
 * were received.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An uploaded file.
 */
public class FileInfo implements Parcelable {
    private String id;
    private String fileName;
    private String url;

    public FileInfo() {
    }

    /**
     * Must read in the order writeToParcel writes (id, fileName, then url), or the values are
     * silently swapped.
     */
    protected FileInfo(Parcel in) {
        this.id = in.readString();
        this.fileName = in.readString();
        this.url = in.readString();
    }

    /**
     * Android uses this to rebuild single instances, and arrays of them, from a Parcel.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.fileName);
        dest.writeString(this.url);
    }
}

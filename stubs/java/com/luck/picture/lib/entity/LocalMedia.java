// Stand-in for PictureSelector's LocalMedia: the picked image's file and its cropped and compressed copies.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path, cutPath, compressPath;

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    public String getCutPath() { return cutPath; }

    public void setCutPath(String cutPath) { this.cutPath = cutPath; }

    public String getCompressPath() { return compressPath; }

    public void setCompressPath(String compressPath) { this.compressPath = compressPath; }
}

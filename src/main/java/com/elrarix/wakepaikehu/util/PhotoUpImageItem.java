/*
 * Serializable holder for the file path of one selected image, so it can be put in Intent or
 * Bundle extras.
 */
package com.elrarix.wakepaikehu.util;

import java.io.Serializable;

/**
 * 相册中选中的一张图片
 */
public class PhotoUpImageItem implements Serializable {
    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}

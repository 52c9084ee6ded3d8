/*
 * Decodes an image file at a path into a Bitmap with the platform's BitmapFactory, without any
 * scaling options.
 */
package com.belvitec.innotechgamesdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class ImageFactory {

    /**
     * 从文件读取图片，读不出时返回null
     */
    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}

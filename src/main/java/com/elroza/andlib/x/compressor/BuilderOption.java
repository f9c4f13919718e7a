package com.elroza.andlib.x.compressor;

import android.graphics.Bitmap;

/**
 * Options of one compression: target box in px (0 = any), scale (0..1 shrinks the box), size
 * limit in KB (0 = none, a single pass at the quality), output format, quality and decode config.
 */
public class BuilderOption {
    private int width;
    private int height;
    private float scale = 1f;
    private int maxSize;
    private int quality = 80;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getScale() {
        return scale;
    }

    /**
     * The size limit in KB.
     */
    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public void setFormat(Bitmap.CompressFormat format) {
        this.format = format;
    }

    public Bitmap.Config getConfig() {
        return config;
    }
}

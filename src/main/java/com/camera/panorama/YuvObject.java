package com.camera.panorama;

/**
 * Holds one image passed between the Java side and the native stitcher, with its sensor rotation,
 * offsets and status.
 */
public class YuvObject {

    public byte[] buffer; /* YUV image data decoded by the Panorama stitching */
    public int width; /* Width of YUV image data decoded by Panorama stitching */
    public int height; /* Height of YUV image data decoded by Panorama stitching */
    public int format; /* Input Format of YUV image data */
    public int type; /* Output Format of YUV image data */

    /**
     * These fields are set only inside the package, from sensor data in assembleYuvObject.
     */
    protected float rotateAxisX;
    protected float rotateAxisY;
    protected float rotateAxisZ;

    public int xOffset;
    public int yOffset;
    /**
     * Status set by the native stitcher. PanoStitcher replaces a 0 with 11, 12, 101 or 102 based
     * on yOffset.
     */
    public int status;

    protected YuvObject() {

    }

    /**
     * The argument order is format and then type.
     */
    protected YuvObject(byte[] buffer, int width, int height, int format,int type) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.type = type;
        this.format = format;
    }

    @Override
    public String toString() {
        return "format=" + format + ", width=" + width + ", heigth=" + height
                + ", type=" + type + ", rotateAxisX=" + rotateAxisX
                + ", rotateAxisY=" + rotateAxisY + ", xOffset=" + xOffset + ", yOffset="
                + yOffset;
    }
}

/*
 * Plain data holder for one panorama capture step. It defines int codes for capture status, sweep
 * direction and errors, and stores a frame's size, bounding box, direction, shake state and an
 * optional thumbnail bitmap. Each field has a getter and setter with no checks.
 */
package com.rallario.uvpanorama.UVPanorama.UVPanoUtils;

import android.graphics.Bitmap;

public class UVPanoHolder {
    /**
     * Capture status codes run from 1 to 8; STATUS_LITTLE_QUICK and the other status constants
     * below reuse values from this range.
     */
    public static final int STS_PANO_CAPTURE_IDLE                   =  1;
    public static final int STS_PANO_CAPTURE_PROGRESS_CMD           =  2;
    public static final int STS_PANO_CAPTURE_STOP_CMD               =  3;
    public static final int STS_PANO_CAPTURE_WIDTH_FULL_STOP        =  4;
    public static final int STS_PANO_CAPTURE_OPPOSITE_DIRECTION_STOP=  5;
    public static final int STS_PANO_CAPTURE_UP_OUT_STOP            =  6;
    public static final int STS_PANO_CAPTURE_DOWN_OUT_STOP          =  7;
    public static final int STS_PANO_CAPTURE_UNKNOWN_ERR_STOP       =  8;

    public static final int STS_PANO_CAPTURE_WRONG_DIRECTION_ERR_STOP = 8;

    public static final int STATUS_LITTLE_QUICK = 4;

    /**
     * Direction codes run from 0 to 3, and mDirection starts at LEFT_TO_RIGHT (3) until
     * setDirection is called.
     */
    public static final int TOP_TO_BOTTOM_ERROR                     =  0;
    public static final int BOTTOM_TO_TOP_ERROR                     =  1;
    public static final int RIGHT_TO_LEFT                           =  2;
    public static final int LEFT_TO_RIGHT                           =  3;

    public static final int PANO_CAPTURE_UNKNOWN_ERR                =  0x100;

    /**
     * Three-state flag: -1 means not set, 1 means thumbnail, 0 means big image. At -1 both isThumb
     * and isBigImage return false.
     */
    private int mIsThumb = -1;

    private int mWidth;
    private int mHeight;
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    private int mDirection = UVPanoHolder.LEFT_TO_RIGHT;

    /**
     * -1 means no shake status has been set yet, while the shake offsets start at 0.
     */
    private int mShakeStatus = -1;
    private int mShakeX = 0;
    private int mShakeY = 0;

    /**
     * The setter stores the given reference, so the holder and the caller share one Bitmap.
     */
    private Bitmap mThumbnail = null;

    /*
     * Constructor
     */
    public UVPanoHolder() {

    }

    public void setIsThumb(int isThumb){
        mIsThumb = isThumb;
    }
    public int getIsThumb(){
        return mIsThumb;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
    public int getWidth() {
        return mWidth;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
    public int getHeight() {
        return mHeight;
    }

    public void setLeft(int left) {
        mLeft = left;
    }
    public int getLeft() {
        return mLeft;
    }

    public void setTop(int top) {
        mTop = top;
    }
    public int getTop() {
        return mTop;
    }

    public void setRight(int right) {
        mRight = right;
    }
    public int getRight() {
        return mRight;
    }

    public void setBottom(int bottom) {
        mBottom = bottom;
    }
    public int getBottom() {
        return mBottom;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }
    public int getDirection() {
        return mDirection;
    }

    public void setShakeStatus(int shakeStatus){
        mShakeStatus = shakeStatus;
    }
    public int getShakeStatus(){
        return mShakeStatus;
    }

    public void setShakeX(int shakeX){
        mShakeX = shakeX;
    }
    public int getShakeX(){
        return mShakeX;
    }

    public void setShakeY(int shakeY){
        mShakeY = shakeY;
    }
    public int getShakeY(){
        return mShakeY;
    }

    public void setThumbnail(Bitmap bitmap){
        mThumbnail = bitmap;
    }
    public Bitmap getThumbnail(){
        return mThumbnail;
    }


    /*
     * return true while match
     */
    public boolean isDirection(int direction) {
        // Exact int equality, so only the code stored by setDirection (or the LEFT_TO_RIGHT
        // default) matches.
        return mDirection==direction;
    }

    /**
     * thumb
     * @return true while match
     */
    public boolean isThumb(){
        // Only the value 1 counts as a thumbnail. Values other than 0 and 1 make both checks
        // false.
        return mIsThumb==1;
    }

    /**
     * big image
     * @return true while match
     */
    public boolean isBigImage(){
        return mIsThumb==0;
    }
}

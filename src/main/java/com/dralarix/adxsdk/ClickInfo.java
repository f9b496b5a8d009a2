/*
 * Fields only, no logic; each value stays 0 until set.
 */
package com.dralarix.adxsdk;

/**
 * 一次点击的位置：按下(left, top)、抬起(right, bottom)相对广告视图的坐标，以及广告视图的宽高
 */
public class ClickInfo {

    public int left;
    public int top;
    public int right;
    public int bottom;
    public int width;
    public int height;
}

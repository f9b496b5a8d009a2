package com.talnobex.csj.util;

/**
 * Sizes (dp) that the Pangle factories ask their ads in: feed ads and pop-up interstitials.
 */
public class SizeSet {
    public static int nativeWidth = 360;
    public static int nativeHeight = 240;
    public static int popWidth = 300;
    public static int popHeight = 450;
}

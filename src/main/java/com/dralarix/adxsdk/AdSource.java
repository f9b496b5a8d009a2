/*
 * Marks ad sources; declares nothing, and NativeAdLoader implements it.
 */
package com.dralarix.adxsdk;

public interface AdSource {

}

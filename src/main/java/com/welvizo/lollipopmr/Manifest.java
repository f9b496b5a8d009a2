/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.welvizo.lollipopmr;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.welvizo.lollipopmr.permission.JPUSH_MESSAGE";
  }
}

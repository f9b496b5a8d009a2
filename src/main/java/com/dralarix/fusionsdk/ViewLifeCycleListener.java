/*
 * Declares an empty marker interface with no callbacks to implement.
 */
package com.dralarix.fusionsdk;

public interface ViewLifeCycleListener {
}

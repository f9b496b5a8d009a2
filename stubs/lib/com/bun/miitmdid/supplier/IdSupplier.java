// Stand-in for the OAID device-id SDK (not served by any registry): the ids of a supporting device.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    void shutDown();
}

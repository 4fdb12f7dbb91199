// Stand-in for the MSA OAID SDK's IdSupplier (an AAR only): the ids a device hands out.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}

// Stand-in for the MSA OAID SDK's IIdentifierListener (an AAR only): receives the id supplier.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}

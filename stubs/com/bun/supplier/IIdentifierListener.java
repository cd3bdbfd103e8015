// Stand-in for the MSA device-id SDK's listener (not usable here).
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}

// Stand-in for the MSA device-id SDK's inner supplier (not usable here).
package com.bun.supplier;

public interface InnerIdSupplier extends IdSupplier {
    boolean a();

    void a(SupplierListener listener);

    void shutDown();
}

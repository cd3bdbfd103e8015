// Stand-in for the MSA device-id SDK's supplier listener (not usable here).
package com.bun.supplier;

public interface SupplierListener {
}

// Stand-in for the TapTap login SDK's region (not usable here).
package com.taptap.sdk;

public enum RegionType {
    CN, IO
}

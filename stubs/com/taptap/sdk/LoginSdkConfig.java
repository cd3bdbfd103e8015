// Stand-in for the TapTap login SDK's config (not usable here).
package com.taptap.sdk;

public class LoginSdkConfig {
    public RegionType regionType;
}

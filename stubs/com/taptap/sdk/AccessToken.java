// Stand-in for the TapTap login SDK's token (not usable here).
package com.taptap.sdk;

public class AccessToken {
    public String access_token;
    public String kid;
    public String mac_key;
}

// Stand-in for the Weibo SDK's share message (not usable here).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
}

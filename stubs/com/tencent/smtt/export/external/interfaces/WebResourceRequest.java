// Stand-in for Tencent X5's WebResourceRequest (not usable here).
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();
}

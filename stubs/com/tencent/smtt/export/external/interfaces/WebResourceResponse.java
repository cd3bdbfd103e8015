// Stand-in for Tencent X5's WebResourceResponse (not usable here): a response handed to the page.
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;
import java.util.Map;

public class WebResourceResponse {

    private String mimeType;
    private String encoding;
    private InputStream data;
    private Map<String, String> responseHeaders;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public InputStream getData() {
        return data;
    }

    /**
     * Stored only: unlike X5, this stub has no getResponseHeaders.
     */
    public void setResponseHeaders(Map<String, String> headers) {
        responseHeaders = headers;
    }
}

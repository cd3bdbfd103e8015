// Stand-in for Tencent X5's JsResult (not usable here).
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void cancel();

    void confirm();
}

// Stand-in for the H5 pay gate (a billing service, not rebuilt here): shows the order and leaves it unpaid; the page only lets the player give up.
package standin;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

class PayGate {

    static MockResponse page(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        if (!url.encodedPath().startsWith(Gateway.PREFIX + "pay/h5")) {
            return new MockResponse().setResponseCode(404);
        }
        String channel = url.queryParameter("payChannelId");
        return Gateway.page("<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                + "<p>订单号：" + url.queryParameter("orderId") + "</p>"
                + "<p>支付方式：" + (channel == null ? "H5" : channel) + "</p><p>状态：未支付</p>"
                + "<button onclick=\"android.payResult('{&quot;code&quot;:1}')\">放弃支付</button></body></html>");
    }
}

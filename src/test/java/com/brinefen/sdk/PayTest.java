/*
 * Exercises YoFiSDK.pay for a logged-in player: amount validation, the pay screen that shows the
 * order the gateway recorded, the H5 page opened for the chosen channel, and the callback sent
 * when that page closes unpaid or after a reported payment. loginAged registers and logs in a
 * player whose identity number carries the given birth digits, so each test picks an adult or a
 * minor by the birth string alone. order builds one fixed PayInfo in which only the amount varies.
 * The other tests cover the gateway answering with an H5 order, the top-up cap for a 12-year-old,
 * and an expired token turning a pay call into a logout.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.WebPayView;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.utils.CommonUtils;

import org.junit.Test;

import standin.Gateway;

public class PayTest extends SdkTestCase {

    private Gateway.Player loginAged(String birth) {
        initSdk();
        // The birth digits sit between the fixed prefix and suffix of the identity number.
        Gateway.Player p = servers.gateway.addPlayer("+8613800000006", CommonUtils.instance().getPassword("abc123"), "110101" + birth + "1234");
        login("13800000006", "abc123");
        return p;
    }

    static PayInfo order(String amount) {
        PayInfo info = new PayInfo();
        info.setCpOrderId("cp-1");
        info.setAmount(amount);
        info.setProductId("gem60");
        info.setProductName("60钻石");
        info.setRoleId("r1");
        info.setRoleName("侠客");
        info.setServerId("s1");
        info.setServerName("一区");
        info.setRoleLevel(12);
        return info;
    }

    @Test
    public void orderThenPayScreenThenH5PageLeftUnpaidOrPaid() {
        loginAged("19900101");
        // An empty amount is rejected with a toast on the game activity and no pay screen; the
        // toast is awaited rather than read at once.
        YoFiSDK.pay(game, order(""), new Recorder());
        await(() -> "订单金额错误".equals(toast(game)));
        Recorder pay = new Recorder();
        YoFiSDK.pay(game, order("6.00"), pay);
        // The pay screen starts only after the order request returns, so the test polls for a
        // started activity before taking it.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity screen = next(game);
        assertEquals("6.00", ((TextView) view(screen, "tx_amount")).getText().toString());
        // The order stays unpaid on the gateway until the H5 page reports a payment.
        assertEquals("unpaid", servers.gateway.orders.get(0).get("state"));
        assertEquals("gem60", servers.gateway.orders.get(0).get("goodsId"));

        click(screen, "radio_wechat");
        assertTrue(((RadioButton) view(screen, "radio_wechat")).isChecked());
        assertFalse(((RadioButton) view(screen, "radio_ali")).isChecked());
        // With radio_wechat chosen, the H5 URL asserted below carries payChannelId=2.
        click(screen, "btn_pay");
        WebPayView h5 = next(screen);
        String orderId = servers.gateway.orders.get(0).get("orderId");
        assertEquals("https://test.sdk.gateway.paygate.example/sdk/api/v1/pay/h5?orderId=" + orderId + "&payChannelId=2",
                shadowOf((WebView) view(h5, "wv_pay")).getLastLoadedUrl());
        click(h5, "btn_close");
        // Closing the page without a payment reports failed with code 0 to the pay callback.
        assertEquals("failed 0", pay.last());

        // Back reports once and closes the page.
        click(screen, "btn_pay");
        WebPayView back = next(screen);
        // Back on the page adds exactly one event, making two in all, and finishes the page.
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        assertEquals(2, pay.events.size());

        // Only the page's JS interface reports a payment; a test calls it as the page would.
        click(screen, "btn_pay");
        WebPayView again = next(screen);
        // payResult receives the JSON the page would pass; idling the main looper runs any work it
        // posts before the page is closed.
        again.payResult("{\"code\":0,\"data\":{\"amount\":\"6.00\"}}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(again, "btn_close");
        // After a reported payment, closing the page reports success instead of failed 0.
        assertEquals("success pay success", pay.last());
    }

    @Test
    public void h5OrderOpensThePayGateIndex() {
        loginAged("19900101");
        // With alipayH5 set, the pay call skips the pay screen and opens WebPayView straight from
        // the game on the index URL.
        servers.gateway.alipayH5 = 1;
        YoFiSDK.pay(game, order("6.00"), new Recorder());
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        WebPayView h5 = next(game);
        assertTrue(shadowOf((WebView) view(h5, "wv_pay")).getLastLoadedUrl().startsWith("https://test.sdk.gateway.paygate.example/sdk/api/v1/pay/h5/index?orderId=YF"));
    }

    @Test
    public void aMinorsLargeTopUpOpensTheRestrictionScreen() {
        // The birth date is the first day of the year twelve years back, so the player is 12 all
        // year and 60.00 exceeds the cap named in the alert.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 12;
        loginAged(year + "0101");
        YoFiSDK.pay(game, order("60.00"), new Recorder());
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity alert = next(game);
        assertEquals("根据防沉迷规定，未满16周岁用户单次充值不得超过50元", ((TextView) view(alert, "tv_content")).getText().toString());
        // When the cap applies, no order reaches the gateway.
        assertTrue(servers.gateway.orders.isEmpty());
    }

    @Test
    public void anExpiredTokenLogsOut() {
        loginAged("19900101");
        Recorder callbacks = new Recorder();
        // The login callback is replaced so that the logout caused by the expired token is
        // recorded here.
        sdk().setLoginCallback(callbacks);
        servers.gateway.expire(sdk().getAccessToken());
        YoFiSDK.pay(game, order("6.00"), new Recorder());
        await(() -> callbacks.last() != null);
        assertEquals("logout {\"type\":\"2\"}", callbacks.last());
    }
}

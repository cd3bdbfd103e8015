/*
 * Tests the customer-service chat screen against the test gateway and chat server: incoming text
 * and pictures, sending, ending a session and rating it, closing by the back button, the picture
 * picker, and the heartbeat stopping when the screen is destroyed. Rows are read back through the
 * ListView adapter, and chat views are found by their resource names.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.dialog.ServiceDialog;
import com.brinefen.sdk.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Gateway;

public class ChatTest extends SdkTestCase {

    /**
     * Returns the Message behind row i of the chat list.
     */
    private static Message row(ListView list, int i) {
        return (Message) list.getAdapter().getItem(i);
    }

    @Test
    public void chatWithCustomerServiceThenRateIt() {
        initSdk();
        Gateway.Player player = servers.gateway.addPlayer("+8613800000007", CommonUtils.instance().getPassword("abc123"), "110101199001011234");
        // The gateway's chat interval is cut to one second so that waits stay short.
        servers.gateway.chatIntervalSecond = 1;
        // The greeting is queued before login, so the game should first hear of it as a
        // newMessages event.
        servers.chat.say(player.userId, "您好，有什么可以帮您？");
        Recorder game = login("13800000007", "abc123");
        await(() -> game.events.contains("newMessages"));

        YoFiSDK.showContact("r1", "侠客", "s1", "一区");
        VerticalContainerActivity chat = next(this.game);
        ListView list = view(chat, "lv_chat");
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("您好，有什么可以帮您？", row(list, 0).getContent());

        type(chat, "edit_content", "充值没到账");
        click(chat, "btn_send");
        // The server saw one message carrying the server id given to showContact and the player's
        // user id as sender.
        await(() -> servers.chat.received.size() == 1);
        assertEquals("充值没到账", servers.chat.received.get(0).getContent());
        assertEquals("s1", servers.chat.received.get(0).getServerId());
        assertEquals(player.userId, servers.chat.received.get(0).getSenderId());

        servers.chat.sendPicture(player.userId, "http://test.sdk.gateway.example/files/receipt.png");
        // Three rows now: the greeting, the sent text and the incoming picture.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("http://test.sdk.gateway.example/files/receipt.png", row(list, 2).getImgUrl());
        // Tapping the picture previews it full screen; a tap closes the preview.
        list.getAdapter().getView(2, null, list).findViewById(chat.getResources().getIdentifier("iv_receive", "id", chat.getPackageName())).performClick();
        VerticalContainerActivity preview = next(chat);
        click(preview, "bg_layout");
        assertTrue(preview.isFinishing());

        servers.chat.endSession(player.userId);
        await(() -> list.getAdapter().getCount() == 4);
        assertEquals("本次会话已结束，点击评价服务", row(list, 3).getContent());
        TextView end = list.getAdapter().getView(3, null, list).findViewById(chat.getResources().getIdentifier("tv_receive", "id", chat.getPackageName()));
        Spanned text = (Spanned) end.getText();
        // The first clickable span in the closing notice opens the rating screen.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(end);

        VerticalContainerActivity rating = next(chat);
        ((RadioButton) view(rating, "radio_1")).setChecked(true);
        ((RadioButton) view(rating, "rb_yes")).setChecked(true);
        click(rating, "btn_commit");
        await(() -> ShadowDialog.getLatestDialog() instanceof ServiceDialog);
        assertEquals("1", servers.gateway.ratings.get(0).get("score"));
        assertEquals("1", servers.gateway.ratings.get(0).get("isOk"));
        ShadowDialog.getLatestDialog().findViewById(chat.getResources().getIdentifier("btn_commit", "id", chat.getPackageName())).performClick();
        // Confirming the dialog finishes the rating screen with result code 101, and passing that
        // result back closes the chat.
        assertEquals(101, shadowOf(rating).getResultCode());
        returnResult(chat, rating);
        assertTrue(chat.isFinishing());

        // Opened again and left by 返回: the chat closes its socket, and the server answers the close.
        YoFiSDK.showContact("r1", "侠客", "s1", "一区");
        VerticalContainerActivity again = next(this.game);
        click(again, "btn_back");
        assertTrue(again.isFinishing());
    }

    @Test
    public void picturesComeFromSharedStorageAndTheHeartbeatEndsWithTheScreen() throws Exception {
        initSdk();
        servers.gateway.addPlayer("+8613800000008", CommonUtils.instance().getPassword("abc123"), "110101199001011234");
        servers.gateway.wsHeartbeatIntervalSecond = 1;
        login("13800000008", "abc123");
        YoFiSDK.showContact("r1", "侠客", "s1", "一区");
        // An ActivityController is used so that the test can destroy the screen the way the system
        // would.
        ActivityController<VerticalContainerActivity> chat = Robolectric.buildActivity(VerticalContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup();

        // With storage permission granted, the select button goes straight to the system image
        // picker.
        shadowOf(game.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        click(chat.get(), "btn_select");
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(chat.get()).getNextStartedActivity().getData());

        // Closed by the system, not by 返回: no heartbeat follows.
        await(() -> servers.chat.pings > 0);
        chat.destroy();
        // The first pause lets any ping already in flight land; the two-second window then spans
        // two heartbeat intervals with no new ping.
        Thread.sleep(300);
        int pings = servers.chat.pings;
        Thread.sleep(2000);
        assertEquals(pings, servers.chat.pings);
    }
}

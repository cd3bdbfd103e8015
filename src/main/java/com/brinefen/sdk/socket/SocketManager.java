/*
 * Keeps one lazily created WebSocket client for chat. init stores the URL, Handler and user, then
 * connects. When the socket opens, the user goes out in a JOIN packet. Each binary frame is parsed
 * as a Packet and forwarded to the Handler as a Message whose what code identifies its kind. chat,
 * keepAlive and leaveChat encode outgoing packets through send, which does nothing while no socket
 * exists. A timeout status closes the current socket and opens a new one, and clear closes and
 * forgets it.
 */
package com.brinefen.sdk.socket;

import android.os.Handler;
import android.util.Log;

import com.brinefen.sdk.imp.middle.data.Chat;
import com.brinefen.sdk.imp.middle.data.User;
import com.logic.proto.ChatProto;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * 客服聊天的 WebSocket 连接，每帧一个 ChatProto.Packet。
 * 收到的内容发给 ChatView 的 Handler：2 一条聊天，5 开始加载未读，3 未读列表，4 服务器时间（毫秒），6 已连接。
 */
public class SocketManager {

    private static final String TAG = "SocketManager";

    /** 服务器时间超过 30 秒未更新 */
    public static final int STATUS_TIMEOUT = 1;

    private static SocketManager instance = null;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Current socket. It is replaced on each connect and nulled by clear, and comparing against it
     * is how frames from older sockets are recognized and dropped.
     */
    private WebSocket webSocket;
    private Handler handler;
    private String url;
    private User user;

    public static SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    /**
     * Must be called before other methods, since connect, onOpen and post use url, handler and
     * user without checking them.
     */
    public void init(String url, Handler handler, User user) {
        this.url = url;
        this.handler = handler;
        this.user = user;
        connect();
    }

    private void connect() {
        // The new socket replaces the field at once, so the listener's identity check rejects
        // frames from any earlier socket.
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                ChatProto.User.Builder u = ChatProto.User.newBuilder();
                user.flush(u);
                // Sends on the socket handed to the callback rather than the field, so JOIN goes
                // to the socket that actually opened.
                send(ws, ChatProto.Packet.newBuilder().setCmd(ChatProto.Packet.Cmd.JOIN).setUser(u));
            }

            @Override
            public void onMessage(WebSocket ws, ByteString bytes) {
                // Drops frames from a socket that has since been replaced or cleared.
                if (ws != webSocket) {
                    return;
                }
                try {
                    // Any parse or dispatch exception is logged and the frame skipped; the
                    // connection stays open.
                    receive(ChatProto.Packet.parseFrom(bytes.toByteArray()));
                } catch (Exception e) {
                    Log.e(TAG, "bad frame", e);
                }
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                // Failure is only logged. Reconnecting happens through setSocketManagerStatus, not
                // here.
                Log.e(TAG, "socket failure", t);
            }
        });
    }

    private void receive(ChatProto.Packet packet) {
        switch (packet.getCmd()) {
            case JOINED:
                // JOINED posts the server time before the connected signal, so the receiver
                // already has a time when it learns of the connection.
                post(4, packet.getServerTime());
                post(6, null);
                break;
            case PONG:
                post(4, packet.getServerTime());
                break;
            case CHAT:
                post(2, new Chat(packet.getChat()));
                break;
            case UNREAD:
                List<Chat> chats = new ArrayList<>();
                for (ChatProto.Chat c : packet.getChatsList()) {
                    chats.add(new Chat(c));
                }
                // The count goes out before the list. Zero unread items still posts both messages,
                // 5 with 0 and then 3 with an empty list.
                post(5, chats.size());
                post(3, chats);
                break;
            // Any other command is ignored.
            default:
                break;
        }
    }

    private void post(int what, Object obj) {
        // Messages are queued onto the Handler's thread, so receivers run there rather than on the
        // OkHttp callback thread.
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    private static void send(WebSocket ws, ChatProto.Packet.Builder packet) {
        if (ws != null) {
            // Each packet is sent as one binary frame holding its serialized bytes.
            ws.send(ByteString.of(packet.build().toByteArray()));
        }
    }

    public void chat(Chat chat) {
        ChatProto.Chat.Builder c = ChatProto.Chat.newBuilder();
        chat.flush(c);
        send(webSocket, ChatProto.Packet.newBuilder().setCmd(ChatProto.Packet.Cmd.CHAT).setChat(c));
    }

    public void keepAlive() {
        send(webSocket, ChatProto.Packet.newBuilder().setCmd(ChatProto.Packet.Cmd.PING));
    }

    /**
     * 超时（服务器时间 30 秒未更新）时重新连接
     */
    public void setSocketManagerStatus(int s) {
        // Other status values are ignored.
        if (s == STATUS_TIMEOUT) {
            clear();
            connect();
        }
    }

    public void leaveChat() {
        send(webSocket, ChatProto.Packet.newBuilder().setCmd(ChatProto.Packet.Cmd.LEAVE));
    }

    public void clear() {
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code. Nulling the field makes later sends
            // no-ops and makes the listener drop late frames.
            webSocket.close(1000, "leave");
            webSocket = null;
        }
    }
}

// Stand-in for the customer-service chat server (not rebuilt here): a WebSocket of ChatProto.Packet frames; an agent (a test, or the start command) talks to players through it.
package standin;

import com.logic.proto.ChatProto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class ChatService {

    /** The customer-service agent's user id. */
    public static final long AGENT_ID = 9000;
    public static final int TEXT = 1;
    public static final int PICTURE = 2;
    public static final int END = 99;

    private Gateway gateway;
    private final Map<Long, WebSocket> online = new HashMap<>();
    private final Map<Long, List<ChatProto.Chat>> unread = new HashMap<>();
    /** Every chat a player sent, in order. */
    public final List<ChatProto.Chat> received = new ArrayList<>();
    /** Heartbeats received from players. */
    public volatile int pings;

    void setGateway(Gateway gateway) {
        this.gateway = gateway;
    }

    synchronized boolean hasUnread(long userId) {
        List<ChatProto.Chat> list = unread.get(userId);
        return list != null && !list.isEmpty();
    }

    /** The agent writes to a player: delivered now if connected, else kept as unread. */
    public void say(long userId, String text) {
        deliver(userId, chat(TEXT).setContent(text));
    }

    public void sendPicture(long userId, String imgUrl) {
        deliver(userId, chat(PICTURE).setImgUrl(imgUrl));
    }

    /** The agent ends the session; the player is asked to rate it. */
    public void endSession(long userId) {
        deliver(userId, chat(END).setContent("会话已结束"));
    }

    private static ChatProto.Chat.Builder chat(int msgType) {
        return ChatProto.Chat.newBuilder().setSenderId(AGENT_ID).setSenderName("客服").setType(1).setMsgType(msgType)
                .setCreateTime(System.currentTimeMillis() / 1000);
    }

    private synchronized void deliver(long userId, ChatProto.Chat.Builder chat) {
        WebSocket ws = online.get(userId);
        ChatProto.Chat c = chat.setReceiverId(userId).build();
        if (ws != null) {
            send(ws, packet(ChatProto.Packet.Cmd.CHAT).setChat(c));
        } else {
            unread.computeIfAbsent(userId, k -> new ArrayList<>()).add(c);
        }
    }

    private static ChatProto.Packet.Builder packet(ChatProto.Packet.Cmd cmd) {
        return ChatProto.Packet.newBuilder().setCmd(cmd).setServerTime(System.currentTimeMillis());
    }

    private static void send(WebSocket ws, ChatProto.Packet.Builder packet) {
        ws.send(okio.ByteString.of(packet.build().toByteArray()));
    }

    /** Upgrades /chat?gameId=..&accessToken=.. for a token the gateway issued. */
    MockResponse upgrade(RecordedRequest request) {
        final Gateway.Player player = gateway.session(request.getRequestUrl().queryParameter("accessToken"));
        if (player == null) {
            return new MockResponse().setResponseCode(401);
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, okio.ByteString bytes) {
                try {
                    onPacket(player.userId, ws, ChatProto.Packet.parseFrom(bytes.toByteArray()));
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    ws.close(1003, "bad frame");
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                leave(player.userId, ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                leave(player.userId, ws);
            }
        });
    }

    private synchronized void onPacket(long userId, WebSocket ws, ChatProto.Packet p) {
        switch (p.getCmd()) {
            case JOIN:
                online.put(userId, ws);
                send(ws, packet(ChatProto.Packet.Cmd.JOINED));
                List<ChatProto.Chat> list = unread.remove(userId);
                if (list != null) {
                    send(ws, packet(ChatProto.Packet.Cmd.UNREAD).addAllChats(list));
                }
                break;
            case CHAT:
                received.add(p.getChat());
                System.out.println("[chat] " + userId + ": " + (p.getChat().getMsgType() == PICTURE ? "[图片] " : "") + p.getChat().getContent());
                send(ws, packet(ChatProto.Packet.Cmd.PONG));
                break;
            case PING:
                pings++;
                send(ws, packet(ChatProto.Packet.Cmd.PONG));
                break;
            case LEAVE:
                leave(userId, ws);
                break;
            default:
                break;
        }
    }

    private synchronized void leave(long userId, WebSocket ws) {
        if (online.get(userId) == ws) {
            online.remove(userId);
        }
    }
}

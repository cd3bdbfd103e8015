/*
 * Holds one chat message as plain fields and converts it to and from the protobuf ChatProto.Chat
 * form. The protobuf constructor copies every field of a received message, and flush writes the
 * fields back into a builder for sending. Strings pass through text, so a null field reaches the
 * builder as an empty string, because protobuf setters reject null. pic falls back to
 * ByteString.EMPTY for the same reason.
 */
package com.brinefen.sdk.imp.middle.data;

import com.google.protobuf.ByteString;
import com.logic.proto.ChatProto;

//一条聊天消息，与 ChatProto.Chat 互转
public class Chat {

    private long senderId;
    private long receiverId;
    private int type;
    private String content;
    private ByteString pic = ByteString.EMPTY;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int msgType;
    private String imgUrl;
    private int gameId;
    private long createTime;
    private String senderName;

    public Chat(long senderId, long receiverId, int type, String content, String serverId, String serverName, String roleId, String roleName, int msgType, String imgUrl, int gameId, long createTime, String senderName) {
        // Text-only form: it delegates with an empty picture, so pic is not null on this path.
        this(senderId, receiverId, type, content, ByteString.EMPTY, serverId, serverName, roleId, roleName, msgType, imgUrl, gameId, createTime, senderName);
    }

    public Chat(long senderId, long receiverId, int type, String content, ByteString pic, String serverId, String serverName, String roleId, String roleName, int msgType, String imgUrl, int gameId, long createTime, String senderName) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.type = type;
        this.content = content;
        this.pic = pic;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.msgType = msgType;
        this.imgUrl = imgUrl;
        this.gameId = gameId;
        this.createTime = createTime;
        this.senderName = senderName;
    }

    public Chat(ChatProto.Chat chat) {
        // Arguments must follow the full constructor's parameter order, since several adjacent
        // parameters share a type and a swap would still compile.
        this(chat.getSenderId(), chat.getReceiverId(), chat.getType(), chat.getContent(), chat.getPic(), chat.getServerId(), chat.getServerName(),
                chat.getRoleId(), chat.getRoleName(), chat.getMsgType(), chat.getImgUrl(), chat.getGameId(), chat.getCreateTime(), chat.getSenderName());
    }

    /**
     * 写入 builder；没有的文字字段写成 ""
     */
    public void flush(ChatProto.Chat.Builder buf) {
        buf.setSenderId(senderId);
        buf.setReceiverId(receiverId);
        buf.setType(type);
        buf.setContent(text(content));
        // pic is guarded on its own because text handles only strings; a null pic passed to the
        // full constructor is sent as empty bytes.
        buf.setPic(pic == null ? ByteString.EMPTY : pic);
        buf.setServerId(text(serverId));
        buf.setServerName(text(serverName));
        buf.setRoleId(text(roleId));
        buf.setRoleName(text(roleName));
        buf.setMsgType(msgType);
        buf.setImgUrl(text(imgUrl));
        buf.setGameId(gameId);
        buf.setCreateTime(createTime);
        buf.setSenderName(text(senderName));
    }

    /**
     * Maps null to an empty string; non-null values pass through unchanged.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    public long getSenderId() { return senderId; }
    public int getMsgType() { return msgType; }
    public String getContent() { return content; }
    public String getImgUrl() { return imgUrl; }
    public ByteString getPic() { return pic; }
    /**
     * Boxes the primitive createTime into a Long, so the result is never null.
     */
    public Long getCreateTime() { return createTime; }
}

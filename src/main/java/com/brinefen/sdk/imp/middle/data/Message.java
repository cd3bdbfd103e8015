/*
 * Represents one locally stored message row, with createTime kept in seconds. New messages draw
 * their id from SQLFunction.getMessageId, while rows read back keep their stored id. The other row
 * columns, such as contentId, data, flag, msgId and uploaded, are filled through setters after
 * construction. Messages sort by that local id in ascending order.
 */
package com.brinefen.sdk.imp.middle.data;

import com.brinefen.sdk.imp.middle.common.SQLFunction;

import java.text.SimpleDateFormat;
import java.util.Date;

//客服消息，本地一行；createTime 单位为秒
public class Message implements Comparable<Message> {

    private long id;
    private long contentId;
    private String content;
    /**
     * Raw bytes from the data column; null until setData is called.
     */
    private byte[] data;
    private String path;
    private int type;
    private int msgType;
    private long senderId;
    private long receiverId;
    private long createTime;
    private int flag;
    private long msgId;
    private int uploaded;
    private String imgUrl;

    public Message(String content, int type, int msgType, long senderId, long receiverId, long createTime) {
        // Convenience form with empty path and imgUrl; it still consumes a new id through the next
        // constructor.
        this(content, type, msgType, senderId, receiverId, createTime, "", "");
    }

    /**
     * 新消息：取下一个本地 id
     */
    public Message(String content, int type, int msgType, long senderId, long receiverId, long createTime, String path, String imgUrl) {
        this(SQLFunction.getMessageId(), content, type, msgType, senderId, receiverId, createTime, path, imgUrl);
    }

    /**
     * 从数据库读出的消息：保留存储的 id
     */
    public Message(long id, String content, int type, int msgType, long senderId, long receiverId, long createTime, String path, String imgUrl) {
        this.id = id;
        this.content = content;
        this.type = type;
        this.msgType = msgType;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.createTime = createTime;
        this.path = path;
        this.imgUrl = imgUrl;
    }

    public long getId() { return id; }
    public long getContentId() { return contentId; }
    public void setContentId(long contentId) { this.contentId = contentId; }
    public String getContent() { return content; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getType() { return type; }
    public int getMsgType() { return msgType; }
    public long getSenderId() { return senderId; }
    public long getReceiverId() { return receiverId; }
    public long getCreateTime() { return createTime; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    public long getMsgId() { return msgId; }
    public void setMsgId(long msgId) { this.msgId = msgId; }
    public int getUploaded() { return uploaded; }
    public void setUploaded(int uploaded) { this.uploaded = uploaded; }
    public String getImgUrl() { return imgUrl; }

    public String getFormatCreateTime() {
        // Seconds are multiplied by 1000 because Date takes milliseconds: createTime 60 becomes
        // 60000 ms, one minute after the epoch. The result is formatted in the device's default
        // time zone, and the pattern carries no year.
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(createTime * 1000));
    }

    @Override
    public int compareTo(Message o) {
        // Ascending by local id, so a sorted list follows id allocation order rather than
        // createTime.
        return Long.compare(id, o.id);
    }
}

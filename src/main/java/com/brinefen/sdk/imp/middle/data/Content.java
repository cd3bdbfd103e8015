/*
 * Mutable pair of a long id and an int flag; flag stays zero until set.
 */
package com.brinefen.sdk.imp.middle.data;

//客服会话
public class Content {

    private long id;
    private int flag;

    public Content(long id) {
        this.id = id;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
}

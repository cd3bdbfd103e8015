/*
 * Static helpers over the message1, chat1, content1 and order_info tables: each builds a
 * DBManager, runs one SQL statement with positional parameters and closes it. initTable must run
 * first. It calls createMessage and seeds the shared counters MESSAGE_ID and MAX_MSG_ID and the
 * cached content from rows already stored, so getMessageId hands out ids above every stored one.
 * Callers pass parameter arrays that are bound by position, so each array's order must match its
 * statement's column list.
 */
package com.brinefen.sdk.imp.middle.common;

import android.content.Context;
import android.util.Log;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.Content;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.manager.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据操作
 *
 */
public class SQLFunction {

    /**
     * Every open, write, update and delete call below replaces helper with a new instance and
     * closes it when done.
     */
    static DBHelper helper = null;
    /**
     * Highest message or chat id handed out so far; within this class only initTable seeds it and
     * only getMessageId advances it.
     */
    public static long MESSAGE_ID = 0;
    /**
     * Highest msg_id stored for the current uuid; initTable takes the larger of message1 and
     * chat1, while getMaxMsgId resets it from message1 alone.
     */
    public static long MAX_MSG_ID = 0;
    /**
     * Newest content1 row for the current uuid, rebuilt from its id and flag by initTable; left
     * unchanged when no uuid is set or no row matches.
     */
    public static Content content = null;

    /**
     * 初始化相关表
     */
    public static void initTable(Context context) {
        helper = new DBHelper(context);
        helper.getReadableDatabase();
        DBManager dbManager = new DBManager(context);
        dbManager.createMessage();

        // Any exception in the steps below, such as a max_id that is not a number, lands in the
        // empty catch and skips every later step, so the counters keep whatever they had reached.
        try {
            ArrayList<HashMap<String, String>> map = dbManager.querySQLite("select max(id) as max_id from message1", null);

            if (map.size() > 0) {
                String maxId = map.get(0).get("max_id");
                // An empty max_id is not parsed and leaves MESSAGE_ID as it was.
                if (!"".equals(maxId)) {
                    MESSAGE_ID = Long.parseLong(maxId);
                }
            }
            // Both tables take their ids from MESSAGE_ID, so it keeps the larger of the two maxima.
            ArrayList<HashMap<String, String>> map1 = dbManager.querySQLite("select max(id) as max_id from chat1", null);

            if (map1.size() > 0) {
                String maxId = map1.get(0).get("max_id");
                if (!"".equals(maxId)) {
                    // Example: message1 max 40 and chat1 max 57 give MESSAGE_ID 57, so the next
                    // getMessageId returns 58.
                    MESSAGE_ID = Math.max(MESSAGE_ID, Long.parseLong(maxId));
                }
            }
            // Without a uuid the content and MAX_MSG_ID restores are skipped and those fields keep
            // their previous values.
            if (YoFiSdkImp.instance().getUuid() != null) {
                // order by id desc limit 1 picks the newest content row for this user.
                ArrayList<HashMap<String, String>> con = dbManager.querySQLite("select * from content1 where uuid = ? order by id desc limit 1",
                        new String[]{String.valueOf(YoFiSdkImp.instance().getUuid())});
                if (con.size() > 0) {
                    HashMap<String, String> conMap = con.get(0);
                    // The id and flag columns must parse as numbers; a failure is swallowed by the
                    // catch below and aborts the rest of the restore.
                    long conId = Long.parseLong(conMap.get("id"));
                    int flag = Integer.parseInt(conMap.get("flag"));
                    content = new Content(conId);
                    content.setFlag(flag);
                }

            }
            if (YoFiSdkImp.instance().getUuid() != null) {
                ArrayList<HashMap<String, String>> maxIdMap = dbManager.querySQLite("select max(msg_id) as max_id from message1 where uuid = ?",
                        new String[]{String.valueOf(YoFiSdkImp.instance().getUuid())});
                if (maxIdMap.size() > 0) {
                    String maxId = maxIdMap.get(0).get("max_id");
                    if (!"".equals(maxId)) {
                        MAX_MSG_ID = Long.parseLong(maxId);
                    }
                }
            }
            // MAX_MSG_ID keeps the larger of the message1 and chat1 msg_id maxima.
            if (YoFiSdkImp.instance().getUuid() != null) {
                ArrayList<HashMap<String, String>> maxIdMap1 = dbManager.querySQLite("select max(msg_id) as max_id from chat1 where uuid = ?",
                        new String[]{String.valueOf(YoFiSdkImp.instance().getUuid())});
                if (maxIdMap1.size() > 0) {
                    String maxId = maxIdMap1.get(0).get("max_id");
                    if (!"".equals(maxId)) {
                        MAX_MSG_ID = Math.max(MAX_MSG_ID, Long.parseLong(maxId));
                    }
                }
            }
        } catch (Exception e) {
        }
        // Both closes sit after the try/catch, so they run even when an exception was swallowed.
        dbManager.close();
        helper.close();
    }

    /**
     * 插入消息内容
     */
    public static void insert(Context context, Object[] params) {
        // params must supply 14 values in the statement's column order, id first and uploaded
        // last.
        Log.i("TAG:", "插入数据到数据库表：message:" + params.toString());
        DBManager dbManager = new DBManager(context);
        helper = new DBHelper(context);
        helper.getWritableDatabase();
        dbManager.updateSQLite("insert into message1 (id, uuid, content_id, content,  data, path, type, msg_type, sender_id, receiver_id, create_time, flag, msg_id, uploaded) " +
                "values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", params);
        dbManager.close();
        helper.close();
    }

    /**
     * 插入chat
     */
    public static void insertChat(Context context, Object[] params) {
        // Same layout as insert plus a fifteenth value for imgUrl, written to chat1 instead of
        // message1.
        Log.i("TAG:", "插入数据到数据库表：chat1:" + params.toString());
        DBManager dbManager = new DBManager(context);
        helper = new DBHelper(context);
        helper.getWritableDatabase();
        dbManager.updateSQLite("insert into chat1 (id, uuid, content_id, content,  data, path, type, msg_type, sender_id, receiver_id, create_time, flag, msg_id, " +
                "uploaded,imgUrl) " +
                "values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)", params);
        dbManager.close();
        helper.close();
    }

    /**
     * 删除chat
     */
    public static boolean deleteChat(Context context, Object[] params) {
        helper = new DBHelper(context);
        helper.getReadableDatabase();
        DBManager dbManager = new DBManager(context);
        // params holds the single chat id to delete; the result is whatever updateSQLite reports.
        boolean done = dbManager.updateSQLite("delete from chat1 where id=?", params);
        dbManager.close();
        helper.close();
        return done;
    }

    /**
     * query所有数据
     */
    public static ArrayList<Message> query(Context context, String uuid) {
        DBManager dbManager = new DBManager(context);
        // String.valueOf turns a null uuid into the text "null", which is then bound as the filter
        // value.
        ArrayList<Message> messageData = dbManager.queryAll("select * from message1 where uuid = ?", new String[]{String.valueOf(uuid)});
        dbManager.close();
        return messageData;
    }

    /**
     * query所有数据
     */
    public static ArrayList<Message> queryChat(Context context, String uuid) {
        DBManager dbManager = new DBManager(context);
        ArrayList<Message> messageData = dbManager.queryAllChat("select * from chat1 where uuid = ?", new String[]{String.valueOf(uuid)});
        dbManager.close();
        return messageData;
    }

    /**
     * 分页query chat数据
     */
    public static ArrayList<Message> queryChatPage(Context context, String uuid, int start, int pagesize) {
        DBManager dbManager = new DBManager(context);
        ArrayList<Message> messageData = dbManager.queryAllChat("select * from chat1 where uuid = ? "
                + "order by id desc limit " + start + "," + pagesize, new String[]{String.valueOf(uuid)});
        dbManager.close();
        return messageData;
    }

    /**
     * 最近一条type为1的chat的receiverId，会话已结束时返回0
     */
    public static long getReceiveId(Context context, String uuid) {
        DBManager dbManager = new DBManager(context);
        // Only chats with type 1 count, and of those the one with the highest id decides the
        // answer.
        ArrayList<Message> messageData = dbManager.queryAllChat("select * from chat1 where uuid = ? and type = 1 order by id desc limit 1",
                new String[]{String.valueOf(uuid)});
        dbManager.close();
        if (messageData.size() == 0) {
            return 0;
        }
        Message message = messageData.get(0);

        // A newest chat whose msgType equals END also yields 0, so 0 covers both no chat and an
        // ended one; otherwise its receiverId is returned.
        if (message.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.END.getValue()) {
            return 0;
        }
        return message.getReceiverId();
    }

    /**
     * update
     */
    public static void update(Context context, Object[] params) {
        helper = new DBHelper(context);
        helper.getReadableDatabase();
        DBManager dbManager = new DBManager(context);
        // params order: content_id, flag, uploaded, then the message id that selects the row.
        dbManager.updateSQLite("update message1 set content_id=?, flag=?, uploaded=? where id=?", params);
        dbManager.close();
        helper.close();
    }

    public static void updateCreateTime(Context context, Object[] params) {
        helper = new DBHelper(context);
        helper.getReadableDatabase();
        DBManager dbManager = new DBManager(context);
        // params order: the new create_time, then the message id.
        dbManager.updateSQLite("update message1 set create_time=? where id=?", params);
        dbManager.close();
        helper.close();
    }

    public static void getMaxMsgId(Context context) {
        // Reset first so an empty max_id leaves 0 rather than an older value; unlike initTable
        // this reads message1 only, not chat1.
        MAX_MSG_ID = 0;
        DBManager dbManager = new DBManager(context);
        ArrayList<HashMap<String, String>> msgMap = dbManager.querySQLite("select max(msg_id) as max_id from message1 where uuid = ?",
                new String[]{String.valueOf(YoFiSdkImp.instance().getUuid())});
        dbManager.close();

        if (msgMap.size() > 0) {
            String maxId = msgMap.get(0).get("max_id");
            // A non-numeric max_id throws NumberFormatException out of this method, since nothing
            // here catches it.
            if (!"".equals(maxId)) {
                MAX_MSG_ID = Long.parseLong(maxId);
            }
        }
    }

    /**
     * 插入Content内容
     */
    public static void insertContent(Context context, Object[] params) {
        Log.i("TAG:", "插入数据到数据库表：content:" + params.toString());
        DBManager dbManager = new DBManager(context);
        helper = new DBHelper(context);
        helper.getWritableDatabase();
        // params order: content id, flag, uuid.
        dbManager.updateSQLite("insert into content1 (id, flag, uuid) values (?, ?, ?)", params);
        dbManager.close();
        helper.close();
    }

    /**
     * update content
     */
    public static void updateContent(Context context, Object[] params) {
        helper = new DBHelper(context);
        helper.getReadableDatabase();
        DBManager dbManager = new DBManager(context);
        // params order: new flag, then the content id.
        dbManager.updateSQLite("update content1 set flag=? where id=?", params);
        dbManager.close();
        helper.close();
    }

    /**
     * 插入订单内容
     */
    public static Boolean insertOrder(Context context, Object[] params) {
        Log.i("TAG:", "插入数据到数据库表：order_info:" + params.toString());
        DBManager dbManager = new DBManager(context);
        helper = new DBHelper(context);
        helper.getWritableDatabase();
        // params order: order_id, sku, pay_type, cp_order_id; returns whatever updateSQLite
        // reports.
        boolean done = dbManager.updateSQLite("insert into order_info (order_id, sku, pay_type, cp_order_id) values (?, ?, ?, ?)", params);
        dbManager.close();
        helper.close();
        return done;
    }

    /**
     * 订单删除
     */
    public static boolean deleteOrder(Context context, Object[] params) {
        helper = new DBHelper(context);
        helper.getReadableDatabase();
        DBManager dbManager = new DBManager(context);
        // params holds the single order_id to delete.
        boolean done = dbManager.updateSQLite("delete from order_info where order_id=?", params);
        dbManager.close();
        helper.close();
        return done;
    }

    public static long getMessageId() {
        // Pre-increment, so a stored maximum is never handed out again: with MESSAGE_ID 57 this
        // returns 58 and leaves 58 stored. Before initTable has run, the first id returned is 1.
        return ++MESSAGE_ID;
    }

    public static long getContentId(Context context) {
        DBManager dbManager = new DBManager(context);
        try {
            // Yields the largest content1 id for the current uuid without adding one; 0 when the
            // value is empty or any exception occurs.
            ArrayList<HashMap<String, String>> map = dbManager.querySQLite("select max(id) as max_id from content1 where uuid = ?",
                    new String[]{String.valueOf(YoFiSdkImp.instance().getUuid())});
            long maxContentId = 0;
            if (map.size() > 0) {
                String maxId = map.get(0).get("max_id");
                if (!"".equals(maxId)) {
                    maxContentId = Long.parseLong(maxId);
                }
            }


            return maxContentId;
        } catch (Exception e) {
            return 0;
        } finally {
            // finally closes dbManager on both the normal and the exception return.
            dbManager.close();
        }

    }
}

/*
 * Runs a live customer-service chat screen inside a container activity. It opens a socket session
 * through SocketManager, shows stored and live messages in a ListView, and lets the user send text
 * or a picked picture. Socket events come back as android.os.Message codes on chatHandler, which
 * turns them into Message rows, saves them with SQLFunction.insertChat and refreshes MyAdapter.
 * msgList is the one list MyAdapter renders: the send button, onResult, the swipe-to-refresh pager
 * and the handler each add rows to it. A Timer heartbeat, started by handler code 6, runs until
 * serverTime falls more than 30 seconds behind the local clock.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.protobuf.ByteString;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants.MESSAGE_CONTENT_TYPE;
import com.brinefen.sdk.imp.middle.common.Constants.MESSAGE_TYPE;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.data.Chat;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.data.User;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.socket.SocketManager;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.utils.UploadUtil;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the container's view (key, touch, resume, result, back and destroy callbacks) and as
 * UploadUtil's upload listener; the constructor registers it with UploadUtil.
 */
public class ChatView implements IContainerView, UploadUtil.OnUploadProcessListener {
    private ListView lvChat;
    private EditText editContent;
    private Button btnSend;
    private Button btnSelect;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private Activity containerActivity;
    private MyAdapter myAdapter;

    private List<Message> msgList;
    /**
     * Replaced as a whole by each handler code 3 batch.
     */
    private List<Chat> unReadMsgList = new ArrayList<>();
    /**
     * Peer id that the next outgoing text or picture is addressed to. queryMessage restores it
     * from the database, each incoming chat sets it to the sender, and an unread END item resets
     * it to 0.
     */
    private long receiveId;
    /**
     * Last value delivered by handler code 4. The heartbeat subtracts it from
     * System.currentTimeMillis(), so it is in milliseconds; 0 means no value has arrived yet.
     */
    private long serverTime;
    private String url;
    private int gameId;
    private String senderName;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Picture messages sent by this user that are not yet marked as uploaded; queryMessage and
     * onResult add to it.
     */
    private Queue<Message> msgQueue;
    /**
     * Pixel height given to the list: display height minus 480. adjustListView compares the summed
     * row heights against it.
     */
    private int mListViewHeight;
    private Handler chatHandler;
    /**
     * The END row whose service link was tapped last. onResult deletes its database row when the
     * service screen returns result code 101.
     */
    private Message message;
    /**
     * Page size for history: the first load and each pull-to-refresh each read ten rows.
     */
    private final int REFRESH_NUM = 10;
    /**
     * Row offset of the last page read: 0 after queryMessage, then 10, 20 and so on after each
     * pull.
     */
    private int start;
    private ArrayList<Message> dataList;
    private ProgressBar loading;
    private SwipeRefreshLayout swipeRefreshLayout;

    private String jgKey = "";

    public ChatView(VerticalContainerActivity activity, Bundle bundle) {
        containerActivity = activity;
        // Created without a Looper argument, so it binds to the looper of the thread running this
        // constructor; the cases below change views and msgList, so they must be handled on the UI
        // thread.
        chatHandler =new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 2: // a chat message arrived
                        Chat chat = (Chat)msg.obj;
                        long createTime = System.currentTimeMillis()/1000;
                        // Replies go to whoever spoke last: the next text or picture sent uses
                        // this sender id as its receiver.
                        receiveId = chat.getSenderId();
                        // Chat msgType 1 is text, 2 is a picture, and any other value becomes the
                        // end-of-session row.
                        if(chat.getMsgType() == 1) {
                            Message message = new Message(chat.getContent(), MESSAGE_TYPE.RECEIVE.getValue(), MESSAGE_CONTENT_TYPE.TEXT.getValue(), 0, receiveId, createTime);
                            message.setContentId(SQLFunction.content.getId());
                            msgList.add(message);
                            // insertChat takes column values in a fixed order: id, uuid,
                            // contentId, content, data, path, type, msgType, senderId, receiverId,
                            // createTime, flag, msgId, uploaded. Some calls append imgUrl as a
                            // fifteenth value.
                            Object[] value = new Object[]{message.getId(), YoFiSdkImp.instance().getUuid(), message.getContentId(), message.getContent(), message.getData(), message.getPath(), message.getType(), message.getMsgType(), message.getSenderId(), message.getReceiverId(), message.getCreateTime(), message.getFlag(), message.getMsgId(), message.getUploaded()};
                            SQLFunction.insertChat(activity, value);
                            adjustListView();
                            myAdapter.notifyDataSetChanged();
                        } else if(chat.getMsgType() == 2){
                            // The picture row keeps the raw bytes from the protobuf payload
                            // (setData) as well as the remote imgUrl; the adapter draws received
                            // pictures from imgUrl.
                            Message message = new Message("", MESSAGE_TYPE.RECEIVE.getValue(), MESSAGE_CONTENT_TYPE.PIC.getValue(), 0, receiveId, createTime, "", chat.getImgUrl());
                            message.setContentId(SQLFunction.content.getId());
                            message.setData(chat.getPic().toByteArray());
                            message.setFlag(1);
                            msgList.add(message);
                            adjustListView();
                            myAdapter.notifyDataSetChanged();
                            Object[] value = new Object[]{message.getId(), YoFiSdkImp.instance().getUuid(), message.getContentId(), message.getContent(), message.getData(), message.getPath(), message.getType(), message.getMsgType(), message.getSenderId(), message.getReceiverId(), message.getCreateTime(), message.getFlag(), message.getMsgId(), message.getUploaded(), message.getImgUrl()};
                            SQLFunction.insertChat(containerActivity, value);
                        } else {
                            // The end row takes the server's createTime instead of the local
                            // clock. Its text comes from the string service_btn, and the adapter
                            // turns the last four characters of that text into a link.
                            Long endTime = chat.getCreateTime();
                            String end = activity.getResources().getString(activity.getResources().getIdentifier("service_btn", "string", activity.getPackageName()));
                            Message message = new Message(end, MESSAGE_TYPE.END.getValue(), MESSAGE_CONTENT_TYPE.END.getValue(), 0, receiveId, endTime);
                            message.setContentId(SQLFunction.content.getId());
                            message.setFlag(1);
                            Object[] value = new Object[]{message.getId(), YoFiSdkImp.instance().getUuid(), message.getContentId(), message.getContent(), message.getData(), message.getPath(), message.getType(), message.getMsgType(), message.getSenderId(), message.getReceiverId(), message.getCreateTime(), message.getFlag(), message.getMsgId(), message.getUploaded()};
                            SQLFunction.insertChat(containerActivity, value);
                            msgList.add(message);
                            adjustListView();
                            myAdapter.notifyDataSetChanged();
                        }
                        // Hides the spinner that code 5 shows, once any chat message has been
                        // handled.
                        loading.setVisibility(View.GONE);
                        break;
                    case 5: // loading of unread messages started
                        int lessChat = (int)msg.obj;
                        loading.setVisibility(View.VISIBLE);
                        break;
                    case 3: // unread messages loaded
                        unReadMsgList = (List<Chat>)msg.obj;
                        // Each unread Chat is rebuilt as a RECEIVE row stamped with the local
                        // clock, not the server's time, and is saved whatever its kind.
                        for(int i=0;i<unReadMsgList.size();i++) {
                            Message message = null;
                            if(unReadMsgList.get(i).getMsgType() == 1) {
                                message = new Message(unReadMsgList.get(i).getContent(), MESSAGE_TYPE.RECEIVE.getValue(), MESSAGE_CONTENT_TYPE.TEXT.getValue(), 0, unReadMsgList.get(i).getSenderId(), System.currentTimeMillis()/1000);
                            } else if(unReadMsgList.get(i).getMsgType() == 2) {
                                message = new Message(unReadMsgList.get(i).getContent(), MESSAGE_TYPE.RECEIVE.getValue(), MESSAGE_CONTENT_TYPE.PIC.getValue(), 0, unReadMsgList.get(i).getSenderId(), System.currentTimeMillis()/1000, "", unReadMsgList.get(i).getImgUrl());
                            } else {
                                message = new Message(unReadMsgList.get(i).getContent(), MESSAGE_TYPE.RECEIVE.getValue(), MESSAGE_CONTENT_TYPE.END.getValue(), 0, unReadMsgList.get(i).getSenderId(), System.currentTimeMillis()/1000, "", unReadMsgList.get(i).getImgUrl());
                            }
                            message.setContentId(SQLFunction.content.getId());
                            receiveId = message.getReceiverId();
                            // END items are saved but not shown, and they clear receiveId. For
                            // example, a batch of [text, END] adds one visible row and leaves
                            // receiveId at 0.
                            if(message.getMsgType() == MESSAGE_CONTENT_TYPE.END.getValue()) {
                                receiveId = 0;
                            } else {
                                msgList.add(message);
                                // The list is re-measured and the adapter notified once per item,
                                // so a batch of n unread items measures the whole list n times.
                                adjustListView();
                                myAdapter.notifyDataSetChanged();
                            }

                            Object[] value = new Object[]{message.getId(), YoFiSdkImp.instance().getUuid(), message.getContentId(), message.getContent(), message.getData(), message.getPath(), message.getType(), message.getMsgType(), message.getSenderId(), message.getReceiverId(), message.getCreateTime(), message.getFlag(), message.getMsgId(), message.getUploaded(), message.getImgUrl()};
                            SQLFunction.insertChat(activity, value);
                        }
                        loading.setVisibility(View.GONE);
                        break;
                    case 4: // server time
                        // Only stored here; the heartbeat thread reads it on its next tick.
                        serverTime = (Long)msg.obj;
                        break;
                    case 6: // start the heartbeat
                        keepAlive();
                        break;
                }
            }
        };

        String token = YoFiSdkImp.instance().getAccessToken();
        // The socket URL carries gameId and accessToken as query parameters. For example, app id
        // "12" and token "abc" give base + "?gameId=12&accessToken=abc". parseInt throws
        // NumberFormatException if the app id is not numeric.
        url = YoFiSdkImp.instance().getSocketUrl() + "?gameId=" + Integer.parseInt(YoFiSdkImp.instance().getAppId()) + "&accessToken=" + token;

        User user = new User(Long.parseLong(YoFiSdkImp.instance().getUserId()), YoFiSdkImp.instance().getNickname(), YoFiSdkImp.instance().getModel(), YoFiSdkImp.instance().getOS(), YoFiSdkImp.instance().getVersion(), YoFiSdkImp.instance().getPhoneNum(), Integer.parseInt(YoFiSdkImp.instance().getAppId()), "", "");
        // init receives chatHandler, so socket events come back through the switch above.
        SocketManager.getInstance().init(url, chatHandler, user);

        // Layout, view ids and strings are looked up by name with getIdentifier, so they resolve
        // against the host app's resources at run time.
        containerActivity.setContentView(containerActivity.getResources().getIdentifier("yofi_chat", "layout", containerActivity.getPackageName()));
        loading = (ProgressBar) containerActivity.findViewById(containerActivity.getResources().getIdentifier("loading", "id", containerActivity.getPackageName()));
        Button btnBack=(Button) containerActivity.findViewById(containerActivity.getResources().getIdentifier("btn_back", "id", containerActivity.getPackageName()));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tears down in order: close the screen, stop the heartbeat so no further
                // keepAlive calls go out, then leave the chat and clear SocketManager.
                activity.finish();
                if(mTimer != null) {
                    mTimer.cancel();
                }
                SocketManager.getInstance().leaveChat();
                SocketManager.getInstance().clear();
            }
        });
        btnSelect = (Button) containerActivity.findViewById(containerActivity.getResources().getIdentifier("btn_select", "id", containerActivity.getPackageName()));
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when both storage permissions are granted; a denial does
                // nothing and shows no message.
                new RxPermissions(activity)
                        .request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    getImage();
                                }
                            }
                        });
            }
        });
        this.roleName = bundle.getString("roleName");
        this.serverId = bundle.getString("serverId");
        this.roleId = bundle.getString("roleId");
        this.serverName = bundle.getString("serverName");
        // serverName is printed in every sent row as serverName + " " + roleName, so a missing
        // value becomes "" instead of the text "null".
        if(serverName == null) {
            serverName = "";
        }
        this.gameId = Integer.parseInt(YoFiSdkImp.instance().getAppId());
        this.senderName = YoFiSdkImp.instance().getNickname();
        editContent = (EditText)containerActivity.findViewById(containerActivity.getResources().getIdentifier("edit_content", "id", containerActivity.getPackageName()));
        TextView tvTitle=(TextView)containerActivity.findViewById(containerActivity.getResources().getIdentifier("tv_title", "id", containerActivity.getPackageName()));
        tvTitle.setText(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("title_chat", "string", containerActivity.getPackageName())));
        btnSend = (Button)containerActivity.findViewById(containerActivity.getResources().getIdentifier("btn_send", "id", containerActivity.getPackageName()));
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is trimmed first, so input made only of whitespace counts as empty and only
                // shows a toast.
                String content = editContent.getText().toString().trim();
                if(content.length() == 0) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("content_empty", "string", containerActivity.getPackageName())));
                    return;
                }
                long createTime = System.currentTimeMillis()/1000;
                // The row is added to the list and saved before the socket send, so the sender
                // sees it at once.
                Message message = new Message(content, MESSAGE_TYPE.SEND.getValue(), MESSAGE_CONTENT_TYPE.TEXT.getValue(), 0, receiveId, createTime, "", "");
                message.setContentId(SQLFunction.content.getId());
                msgList.add(message);
                adjustListView();
                myAdapter.notifyDataSetChanged();
                Object[] value = new Object[]{message.getId(), YoFiSdkImp.instance().getUuid(), message.getContentId(), message.getContent(), message.getData(), message.getPath(), message.getType(), message.getMsgType(), message.getSenderId(), message.getReceiverId(), message.getCreateTime(), message.getFlag(), message.getMsgId(), message.getUploaded(), message.getImgUrl()};
                SQLFunction.insertChat(activity, value);

                // Chat msgType 1 marks text, the same code the handler reads for incoming text.
                // The server, role and game fields come from the bundle and SDK values read in
                // this constructor.
                Chat chat = new Chat(Long.parseLong(YoFiSdkImp.instance().getUserId()), receiveId, message.getType(), message.getContent(), serverId, serverName, roleId, roleName, 1, "", gameId, 0, senderName);
                SocketManager.getInstance().chat(chat);
                editContent.setText("");
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout)containerActivity.findViewById(containerActivity.getResources().getIdentifier("chat_swipe_refresh_layout", "id", containerActivity.getPackageName()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String uuid = YoFiSdkImp.instance().getUuid();
                // start advances by REFRESH_NUM before the query, so the first pull reads rows
                // 10–19, following the initial rows 0–9.
                start += REFRESH_NUM;
                dataList = SQLFunction.queryChatPage(containerActivity, uuid, start, REFRESH_NUM);
                // An empty page only stops the spinner. start stays advanced, so the next pull
                // asks for the offset after it.
                if(dataList.size() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // The page is sorted by Message's natural order, then inserted at indexes 0..n-1
                // so it sits ahead of the rows already shown. For example, page [a,b] before [c,d]
                // gives [a,b,c,d].
                Collections.sort(dataList);
                for(int i=0;i<dataList.size();i++) {
                    msgList.add(i, dataList.get(i));
                    myAdapter.notifyDataSetChanged();
                    lvChat.smoothScrollToPosition(0);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        lvChat=(ListView) containerActivity.findViewById(containerActivity.getResources().getIdentifier("lv_chat", "id", containerActivity.getPackageName()));
        // msgList must exist before queryMessage fills it, and myAdapter must exist before
        // adjustListView measures rows; these steps must stay in this order.
        msgList = new ArrayList<>();
        msgQueue = new LinkedBlockingDeque<>();
        queryMessage();
        myAdapter=new MyAdapter();
        lvChat.setAdapter(myAdapter);
        btnSend.setClickable(true);
        btnSelect.setClickable(true);
        ViewGroup.LayoutParams layoutParams = lvChat.getLayoutParams();
        Rect rect = new Rect();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            activity.getWindowManager().getDefaultDisplay().getRectSize(rect);
        }
        // For example, a display 1920 pixels tall gives a list 1440 pixels tall.
        mListViewHeight = rect.bottom - 480;
        layoutParams.height = mListViewHeight;
        lvChat.setLayoutParams(layoutParams);
        adjustListView();
        // Lets onUploadDone mark pictures as uploaded.
        UploadUtil.getInstance().setOnUploadProcessListener(this);
    }

    /**
     * 选择图片
     */
    private void getImage() {
        // Uses request code 0; the chosen image comes back through onResult with RESULT_OK.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        containerActivity.startActivityForResult(intent, 0);
    }

    /**
     * Starts the heartbeat. The first tick runs 1 s after scheduling, then once every
     * getWsHeartbeatIntervalSecond() seconds. TimerTask.run executes on the Timer's own background
     * thread, not on chatHandler's thread. Ticks do nothing until case 4 has stored a nonzero
     * serverTime. A heartbeat already running is cancelled first.
     */
    private void keepAlive() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if(serverTime == 0) {
                    return;
                }
                long time = System.currentTimeMillis();
                // If the last server time is more than 30,000 ms behind the local clock, the
                // socket status is set to 1 and the timer stops. For example, serverTime 1,000,000
                // and now 1,031,001 stop it. Only handler code 4 refreshes serverTime, so ticks go
                // on only while those updates keep arriving.
                if((time - serverTime) > (30 * 1000 * 1)) {
                    SocketManager.getInstance().setSocketManagerStatus(1);
                    mTimer.cancel();
                } else {
                    // Views may only be changed on the UI thread, so the buttons are re-enabled
                    // through runOnUiThread.
                    containerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnSend.setClickable(true);
                            btnSelect.setClickable(true);
                        }
                    });
                    SocketManager.getInstance().keepAlive();
                }
            }
        };
        // The period is in milliseconds: a 15-second interval gives 15000. A period of zero or
        // less makes schedule throw IllegalArgumentException.
        mTimer.schedule(mTimerTask, 1000, 1000 * YoFiSdkImp.instance().getWsHeartbeatIntervalSecond());
    }

    private void listRefresh(){
        ((MyAdapter)lvChat.getAdapter()).notifyDataSetInvalidated();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false, reporting the key as not handled here.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so the result code alone picks the branch; the image picker
        // and the service screen are both started with code 0.
        if ( resultCode == Activity.RESULT_OK) {
            try {
                //获取选中图片的路径，照片路径
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = containerActivity.getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                String imagePath;
                try {
                    // Reads the DATA column of the first row as a file path. The cursor is closed
                    // in finally even if that read throws.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imagePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                //图片压缩，变成byte格式
                BitmapFactory.Options options =new BitmapFactory.Options();

                options.inJustDecodeBounds =true;//设置decodeFile() 方法，Options 参数只为解析图片边缘
                BitmapFactory.decodeFile(imagePath,options);
                // The sample size comes from the shorter side. Above 100 it is divided by 300 with
                // integer division: for example, 3000 becomes 10, which the decoder rounds down to
                // a power of two, 8. At 100 or below it is 2. A result under 1, such as 150/300 =
                // 0, is treated by BitmapFactory as 1.
                options.inSampleSize = Math.min(options.outHeight, options.outWidth);

                if(options.inSampleSize > 100) {
                    options.inSampleSize /= 300;
                } else {
                    options.inSampleSize = 2;
                }
                options.inJustDecodeBounds = false; //因为读取完整图片，所以关闭此模式
                Bitmap pic = BitmapFactory.decodeFile(imagePath,options);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                pic.compress(Bitmap.CompressFormat.PNG, 80, baos);
                byte[] data1 = baos.toByteArray();
                long createTime = System.currentTimeMillis()/1000;
                // The picture row is saved before the socket send and is queued in msgQueue as a
                // pending upload.
                Message message = new Message("", MESSAGE_TYPE.SEND.getValue(), MESSAGE_CONTENT_TYPE.PIC.getValue(), 0, receiveId, createTime);
                message.setContentId(SQLFunction.content.getId());
                message.setData(data1);
                message.setPath(imagePath);
                message.setFlag(data.getFlags());
                msgList.add(message);
                adjustListView();
                myAdapter.notifyDataSetChanged();

                Object[] value = new Object[]{message.getId(), YoFiSdkImp.instance().getUuid(), message.getContentId(), message.getContent(), message.getData(), message.getPath(), message.getType(), message.getMsgType(), message.getSenderId(), message.getReceiverId(), message.getCreateTime(), message.getFlag(), message.getMsgId(), message.getUploaded()};
                SQLFunction.insertChat(containerActivity, value);
                msgQueue.offer(message);

                // Only the file name goes into the Chat: for example, "/storage/DCIM/a.jpg" gives
                // "a.jpg". A path without "/" is kept whole, because lastIndexOf returns -1 and
                // the substring starts at 0.
                String path = imagePath.substring(imagePath.lastIndexOf("/")+1);
                // msgType 2 marks a picture; the compressed PNG bytes travel inside the socket
                // message itself.
                Chat chat = new Chat(Long.parseLong(YoFiSdkImp.instance().getUserId()), receiveId, message.getType(), path, ByteString.copyFrom(data1), serverId, serverName, roleId, roleName, 2, "", gameId, 0, senderName);
                SocketManager.getInstance().chat(chat);
            } catch (Exception e) {
                // If the path cannot be read or the file cannot be decoded, the exception is
                // logged here before any row is added or sent.
                e.printStackTrace();
                Log.e(Constants.TAG, "chat view send pic exception:" + e.toString());
            }
        } else if(resultCode == 100) {
            // Result 100 from the service screen closes this chat too.
            containerActivity.finish();
        } else if(resultCode == 101) {
            // Result 101 also deletes the END row recorded when its link was tapped, so it does
            // not come back the next time history is loaded.
            Object[] value = new Object[]{message.getId()};
            SQLFunction.deleteChat(containerActivity, value);
            containerActivity.finish();
        }
    }

    @Override
    public void initUpload(int code) {

    }

    @Override
    public void onUploadProcess(int i) {

    }

    @Override
    public void onUploadDone(int responseCode, String message, Message msg) {
        // Only responseCode 1 counts as success. The row's uploaded flag becomes 1 in memory and
        // in the database, passed as contentId, flag, uploaded, id. Other codes leave it at 0, so
        // queryMessage queues the picture again on the next open.
        if (responseCode == 1) {
            msg.setUploaded(1);
            Object[] value = new Object[]{msg.getContentId(), msg.getFlag(), msg.getUploaded(), msg.getId()};
            SQLFunction.update(containerActivity, value);
        }
    }

    @Override
    public void onDestory() {
        // Stops only the heartbeat; unlike the back button, it does not call leaveChat or clear on
        // SocketManager.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void queryMessage() {
        String uuid = YoFiSdkImp.instance().getUuid();
        // The peer id is restored from the database, so a message sent before any new one arrives
        // still goes to the last known peer.
        receiveId = SQLFunction.getReceiveId(containerActivity, uuid);
        start = 0;
        // Reads the first page, rows 0–9 for this uuid, and sorts it the same way as later refresh
        // pages.
        dataList = SQLFunction.queryChatPage(containerActivity, uuid, start, REFRESH_NUM);
        Collections.sort(dataList);
        for (Message message : dataList) {
            msgList.add(message);
            // Queues each picture this user sent whose uploaded flag is still 0.
            if (message.getType() == MESSAGE_TYPE.SEND.getValue() && message.getMsgType() == MESSAGE_CONTENT_TYPE.PIC.getValue() && message.getUploaded() == 0) {
                msgQueue.offer(message);
            }
        }
    }

    /**
     * Background task that decodes a stored picture from its local path, turns it into a file
     * through CommonUtils and hands it to UploadUtil with signed form fields.
     */
    class CompressTask extends AsyncTask<Integer, Integer, String> {
        Context mContext;
        Message message;

        public CompressTask(Context context, Message msg) {
            mContext = context;
            this.message = msg;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            Bitmap bitmap = BitmapFactory.decodeFile(message.getPath());
            File file = CommonUtils.instance().getFile(bitmap);
            // Picks the test or production endpoint according to the SDK debug flag.
            String url = YoFiSdkImp.instance().getIsDebug() ? "https://test.sdk.gateway.example/sdk/api/v1/playerCenter/message/send" : "https://sdk.gateway.example/sdk/api/v1/playerCenter/message/send";
            long timestamp = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            try {
                json.put("accessToken", YoFiSdkImp.instance().getAccessToken());
                json.put("contentId", String.valueOf(message.getContentId()));
                json.put("msgType", String.valueOf(message.getMsgType()));
                json.put("timestamp", String.valueOf(timestamp));
                // The signature is computed over the JSON holding accessToken, contentId, msgType
                // and timestamp.
                json.put(Constants.SIGN_NAME, CommonUtils.instance().getSign(json));
            } catch (JSONException e) {
            }

            // The form fields repeat the same values and the same timestamp as the signed JSON.
            Map<String, String> params = new HashMap<String, String>();
            params.put("accessToken", YoFiSdkImp.instance().getAccessToken());
            params.put("contentId", String.valueOf(message.getContentId()));
            params.put("msgType", String.valueOf(message.getMsgType()));
            params.put("timestamp", String.valueOf(timestamp));
            params.put(Constants.SIGN_NAME, CommonUtils.instance().getSign(json));
            UploadUtil.getInstance().uploadFile( file, "data", url, params, message);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Renders msgList directly, so every change to msgList must be followed by
     * notifyDataSetChanged before the list draws again.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return msgList.size();
        }
        @Override
        public Message getItem(int position) {
            return msgList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row id is the position, so ids shift when a refresh inserts rows at the top.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            final Message msg = msgList.get(position);
            // A new row is inflated only when there is none to recycle; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(containerActivity.getApplicationContext(), containerActivity.getResources().getIdentifier("yofi_item", "layout", containerActivity.getPackageName()), null);
                holder.tvReceive = (TextView) view.findViewById(containerActivity.getResources().getIdentifier("tv_receive", "id", containerActivity.getPackageName()));
                holder.tvSend = (TextView) view.findViewById(containerActivity.getResources().getIdentifier("tv_send", "id", containerActivity.getPackageName()));
                holder.tvReceiveTime = (TextView)view.findViewById(containerActivity.getResources().getIdentifier("tv_receive_time", "id", containerActivity.getPackageName()));
                holder.tvSendTime = (TextView)view.findViewById(containerActivity.getResources().getIdentifier("tv_send_time", "id", containerActivity.getPackageName()));
                holder.ivSend = (ImageView)view.findViewById(containerActivity.getResources().getIdentifier("iv_send", "id", containerActivity.getPackageName()));
                holder.ivReceive = (ImageView)view.findViewById(containerActivity.getResources().getIdentifier("iv_receive", "id", containerActivity.getPackageName()));
                holder.ivContentEnd = (ImageView)view.findViewById(containerActivity.getResources().getIdentifier("iv_content_end", "id", containerActivity.getPackageName()));
                holder.ivMsgFailed = (ImageView)view.findViewById(containerActivity.getResources().getIdentifier("msg_failed", "id", containerActivity.getPackageName()));
                holder.tvServerRole = (TextView)view.findViewById(containerActivity.getResources().getIdentifier("tv_server_role", "id", containerActivity.getPackageName()));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Listeners are bound again on every call, because a recycled row may now show a
            // different message. Only picture rows open the viewer.
            holder.ivReceive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(msg.getMsgType() == MESSAGE_CONTENT_TYPE.PIC.getValue()) {
                        popPic(msg);
                    }
                }
            });
            holder.ivSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(msg.getMsgType() == MESSAGE_CONTENT_TYPE.PIC.getValue()) {
                        popPic(msg);
                    }
                }
            });

            holder.ivMsgFailed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // End-of-session rows are matched by msgType equal to MESSAGE_TYPE.END's value, and
            // they are drawn as a bare text line with every other child hidden.
            if(msg.getMsgType() == MESSAGE_TYPE.END.getValue()){
               String content = msg.getContent();
               SpannableStringBuilder ssp = new SpannableStringBuilder();
               ssp.append(content);
               ClickableSpan clickableSpan = new ClickableSpan() {
                   @Override
                   public void onClick(View widget) {
                       // Remembers which END row was tapped, so onResult can delete it when the
                       // service screen returns 101.
                       message = msg;
                       Intent intent = new Intent();
                       Bundle bundle = new Bundle();
                       bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_SERVICE);
                       bundle.putLong("createTime", msg.getCreateTime());
                       intent.putExtras(bundle);
                       intent.setClass(containerActivity, VerticalContainerActivity.class);
                       containerActivity.startActivityForResult(intent, 0);
                   }
               };
               if(!TextUtils.isEmpty(content)) {
                   // The last four characters become the link: for example, text 20 characters
                   // long gets a span over indexes 16 to 20. Empty text gets no span.
                   ssp.setSpan(clickableSpan, content.length() - 4, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               }
               // LinkMovementMethod lets the ClickableSpan receive taps.
               holder.tvReceive.setMovementMethod(LinkMovementMethod.getInstance());
               holder.tvReceive.setText(ssp);
               holder.tvReceive.setVisibility(View.VISIBLE);
               // Resource 0 removes the bubble background from this row.
               holder.tvReceive.setBackgroundResource(0);
               holder.tvReceiveTime.setVisibility(View.GONE);
               holder.tvSendTime.setVisibility(View.GONE);
               holder.tvSend.setVisibility(View.GONE);
               holder.ivSend.setVisibility(View.GONE);
               holder.ivContentEnd.setVisibility(View.GONE);
               holder.ivMsgFailed.setVisibility(View.GONE);
               holder.tvServerRole.setVisibility(View.GONE);
               holder.ivReceive.setVisibility(View.GONE);
            } else if (msg.getType() == MESSAGE_TYPE.SEND.getValue()) {
                holder.tvReceive.setVisibility(View.GONE);
                holder.tvReceiveTime.setVisibility(View.GONE);
                holder.ivReceive.setVisibility(View.GONE);
                holder.tvSendTime.setVisibility(View.VISIBLE);
                holder.tvServerRole.setVisibility(View.VISIBLE);
                holder.tvSendTime.setText(msg.getFormatCreateTime());
                holder.tvServerRole.setText(serverName + " " + roleName);
                holder.tvSend.setVisibility(View.GONE);
                holder.ivSend.setVisibility(View.GONE);
                holder.ivContentEnd.setVisibility(View.GONE);
                holder.ivMsgFailed.setVisibility(View.GONE);
                if(msg.getMsgType() == MESSAGE_CONTENT_TYPE.TEXT.getValue()) {
                    holder.tvSend.setVisibility(View.VISIBLE);
                    holder.tvSend.setText(msg.getContent());
                } else {
                    holder.ivSend.setVisibility(View.VISIBLE);
                    // Sent pictures are drawn from the stored bytes, decoded again on each bind,
                    // as the view's background at a fixed 250 by 400 pixels.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(msg.getData(), 0, msg.getData().length);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(containerActivity.getResources(),bitmap);
                    // setBackground exists only from API 16; on older versions the image view
                    // shows no picture.
                    if(Build.VERSION.SDK_INT >= 16) {
                        holder.ivSend.setBackground(bitmapDrawable);
                    }
                    ViewGroup.LayoutParams layoutParams = holder.ivSend.getLayoutParams();
                    layoutParams.height = 400;
                    layoutParams.width = 250;
                    holder.ivSend.setLayoutParams(layoutParams);
                }
            } else if (msg.getType() == MESSAGE_TYPE.RECEIVE.getValue()) {
                holder.tvSend.setVisibility(View.GONE);
                holder.tvSendTime.setVisibility(View.GONE);
                holder.tvReceiveTime.setVisibility(View.VISIBLE);
                holder.tvReceiveTime.setText(msg.getFormatCreateTime());
                holder.ivSend.setVisibility(View.GONE);
                holder.tvReceive.setVisibility(View.GONE);
                holder.ivReceive.setVisibility(View.GONE);
                holder.ivContentEnd.setVisibility(View.GONE);
                holder.ivMsgFailed.setVisibility(View.GONE);
                holder.tvServerRole.setVisibility(View.GONE);
                if(msg.getMsgType() == MESSAGE_CONTENT_TYPE.TEXT.getValue()) {
                    holder.tvReceive.setVisibility(View.VISIBLE);
                    holder.tvReceive.setText(msg.getContent());
                } else {
                    holder.ivReceive.setVisibility(View.VISIBLE);
                    // Received pictures are loaded from imgUrl by Glide, at the same fixed 250 by
                    // 400 pixels.
                    Glide.with((Activity)containerActivity).load(msg.getImgUrl()).into(holder.ivReceive);
                    ViewGroup.LayoutParams layoutParams = holder.ivReceive.getLayoutParams();
                    layoutParams.height = 400;
                    layoutParams.width = 250;
                    holder.ivReceive.setLayoutParams(layoutParams);
                }
            }
            return view;
        }
    }

    private void popPic(Message msg) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Type 0 passes the local file path and any other type passes the remote imgUrl; the
        // viewer opens with no transition animation.
        if(msg.getType() == 0) {
            bundle.putString("path", msg.getPath());
        } else {
            bundle.putString("path", msg.getImgUrl());
        }
        bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_POP);
        intent.putExtras(bundle);
        intent.setClass(containerActivity, VerticalContainerActivity.class);
        containerActivity.startActivity(intent);
        containerActivity.overridePendingTransition(0, 0);
    }

    private void adjustListView() {
        int totalHeight = 0;
        // Each row is built with a null convertView and measured without limits, so each call
        // inflates one view per message; for example, 50 messages mean 50 inflations.
        for (int i = 0; i < myAdapter.getCount(); i++) {
            View listItem = myAdapter.getView(i, null, lvChat);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        // Once the rows are taller than the list, it sticks to the bottom and scrolls to new rows.
        // Nothing turns this off again.
        if(totalHeight > mListViewHeight) {
            lvChat.setStackFromBottom(true);
            lvChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
    }

    /**
     * Holds the child views of one inflated row, so recycled rows skip the id lookups.
     */
    private static class ViewHolder {
        TextView tvReceive;
        TextView tvSend;
        TextView tvReceiveTime;
        TextView tvSendTime;
        TextView tvServerRole;
        ImageView ivSend;
        ImageView ivReceive;
        ImageView ivContentEnd;
        ImageView ivMsgFailed;
    }
}

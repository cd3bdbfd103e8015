/*
 * Builds a message form inside a container activity and sends it. The constructor inflates a
 * layout found by resource name and wires a question-type picker, three picture slots and a send
 * button. Choosing a picture starts an image picker whose request code is the slot number;
 * onResult decodes the image into an unsent picture Message, shows it in that slot and reveals the
 * next slot, while removePic packs the remaining pictures back into slots from 1. uriMap, pathSet
 * and msgList hold this picked state together. On send, the text fields are checked and
 * WebAPI.createMessage is called; when the reply code is 0, the pending picture messages and a
 * text message are stored through SQLFunction under the returned content id, the chat screen opens
 * and this screen finishes.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.Content;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.notchlib.utils.ScreenUtil;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the constructor, onResult and the two picture helpers do work; the other interface hooks do
 * nothing or return false.
 */
public class NewContactView implements IContainerView {
    private Activity containerActivity;
    /**
     * Slot number, 1 to 3, to the picked image URI; removePic keeps the filled slots contiguous
     * from 1.
     */
    private Map<Integer, Uri> uriMap;
    private Map<Integer, Button > buttonMap;
    private Map<Integer, Button> removeButtonMap;
    /**
     * getPath() of every picked URI, so onResult can ignore a picture that is already in a slot.
     */
    private Set<String> pathSet;
    /**
     * Picture messages built from the picked images but not yet stored; they are written to the
     * database only after a successful send.
     */
    private List<Message> msgList;
    private EditText editContent, editName, editMail;
    private String roleName, serverId, roleId;
    /**
     * WIDTH is the pixel width that onResult gives a slot button once it holds a picture.
     */
    private static final int WIDTH = 430, HEIGHT = 272;
    /**
     * Result code set just before this screen finishes after a successful send.
     */
    public static final int RESULT_CLOSE = 100;
    /**
     * 1-based index into the four type labels; the default 1 matches the initial "game" label on
     * the type button.
     */
    private int problemType = 1;
    /**
     * Reads roleName, serverId and roleId from the bundle; a missing key yields null, which is
     * passed unchanged to createMessage.
     */
    public NewContactView(final VerticalContainerActivity activity, Bundle bundle){
        this.containerActivity = activity;
        roleName = bundle.getString("roleName");
        serverId = bundle.getString("serverId");
        roleId = bundle.getString("roleId");
        uriMap = new HashMap<Integer, Uri>();
        buttonMap = new HashMap<Integer, Button>();
        removeButtonMap = new HashMap<Integer, Button>();
        pathSet = new HashSet<>();
        msgList = new ArrayList<>();
        // Layouts, ids and strings are looked up by name at run time, so every name used here must
        // exist in the host package's resources.
        int contact = activity.getResources().getIdentifier("yofi_new_contact", "layout", activity.getPackageName());
        activity.setContentView(contact);
        int tv_title = activity.getResources().getIdentifier("tv_title", "id", activity.getPackageName());
        int title_contact = activity.getResources().getIdentifier("title_contact", "string", activity.getPackageName());
        TextView tvContact = (TextView) activity.findViewById(tv_title);
        tvContact.setText(activity.getResources().getString(title_contact));

        int btn_back = activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName());
        Button btnBack = (Button) activity.findViewById(btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        int edit_content = activity.getResources().getIdentifier("edit_content", "id", activity.getPackageName());
        int edit_name = activity.getResources().getIdentifier("edit_name", "id", activity.getPackageName());
        int edit_mail = activity.getResources().getIdentifier("edit_mail", "id", activity.getPackageName());
        editContent = (EditText) activity.findViewById(edit_content);
        editName = (EditText) activity.findViewById(edit_name);
        editMail = (EditText) activity.findViewById(edit_mail);

        int send_content = activity.getResources().getIdentifier("send_content", "string", activity.getPackageName());
        int name = activity.getResources().getIdentifier("name", "string", activity.getPackageName());
        int mail = activity.getResources().getIdentifier("mail", "string", activity.getPackageName());
        editContent.setHint(activity.getResources().getString(send_content));
        editName.setHint(activity.getResources().getString(name));
        editMail.setHint(activity.getResources().getString(mail));

        int typeButton = activity.getResources().getIdentifier("typeButton", "id", activity.getPackageName());
        final Button btnType = (Button) activity.findViewById(typeButton);
        int messageType = activity.getResources().getIdentifier("messageType", "string", activity.getPackageName());
        // typePrefix is put in front of the chosen label each time the button text is set.
        final String typePrefix = String.format(activity.getResources().getString(messageType));
        int game = activity.getResources().getIdentifier("game", "string", activity.getPackageName());
        btnType.setText(typePrefix + String.format(activity.getResources().getString(game)));
        btnType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The array order fixes the type codes sent to the server: game 1, proposal 2,
                // account_number 3, payment 4.
                final String[] problemTypes = new String[]{String.format(activity.getResources().getString(activity.getResources().getIdentifier("game", "string", activity.getPackageName()))),
                        String.format(activity.getResources().getString(activity.getResources().getIdentifier("proposal", "string", activity.getPackageName()))),
                        String.format(activity.getResources().getString(activity.getResources().getIdentifier("account_number", "string", activity.getPackageName()))),
                        String.format(activity.getResources().getString(activity.getResources().getIdentifier("payment", "string", activity.getPackageName())))};
                String please_select_question_type = String.format(activity.getResources().getString(activity.getResources().getIdentifier("please_select_question_type", "string", activity.getPackageName())));
                String cancel = String.format(activity.getResources().getString(activity.getResources().getIdentifier("cancel", "string", activity.getPackageName())));
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(please_select_question_type)
                        .setItems(problemTypes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // problem types are numbered from 1
                                problemType = which + 1;
                                btnType.setText(typePrefix + problemTypes[which]);
                            }
                        })
                        .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                            // Cancelling leaves problemType and the button text as they were.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                dialog.show();
            }
        });

        int edit_image = activity.getResources().getIdentifier("edit_image", "id", activity.getPackageName());
        TextView tvImage = (TextView) activity.findViewById(edit_image);
        int add_pic = activity.getResources().getIdentifier("add_pic", "string", activity.getPackageName());
        tvImage.setText(activity.getResources().getString(add_pic));

        int contact_layout = activity.getResources().getIdentifier("contact_layout", "id", activity.getPackageName());
        RelativeLayout rlContact = (RelativeLayout) activity.findViewById(contact_layout);

        int[] size = ScreenUtil.getScreenSize(activity);
        final int width = size[0];
        // Three slots, numbered 1 to 3 to match the btn_add_i and btn_remove_i ids; the same
        // number is the key in buttonMap, removeButtonMap and uriMap.
        for(int i = 1; i <= 3; i++){
            int btn_id = activity.getResources().getIdentifier("btn_add_" + i, "id", activity.getPackageName());
            final Button btnAdd = (Button) activity.findViewById(btn_id);
            buttonMap.put(i, btnAdd);
            // the slot number doubles as the request code of the picker
            final int requestCode = i;
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Panda","=============new Intent(Intent.ACTION_PICK");
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // setDataAndType replaces the contacts URI given to the constructor, so the
                    // picker targets images in external media storage.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // onResult reads the request code back as the slot number to fill.
                    activity.startActivityForResult(intent, requestCode);
                }
            });
            btn_id = activity.getResources().getIdentifier("btn_remove_" + i, "id", activity.getPackageName());
            Button btnRemove = (Button) activity.findViewById(btn_id);
            removeButtonMap.put(i, btnRemove);
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the slot number; removePic then rebuilds all three slots, not only
                    // this one.
                    removePic(requestCode);
                }
            });
        }

        int btn_send = activity.getResources().getIdentifier("btn_send", "id", activity.getPackageName());
        Button btnSend = (Button) activity.findViewById(btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed values are both checked and sent, so "  hi  " is sent as "hi".
                final String content = editContent.getText().toString().trim();
                final String name = editName.getText().toString().trim();
                final String mail = editMail.getText().toString().trim();
                // Checks run in order and stop at the first failure with one toast: content 1 to
                // 200 characters, name 1 to 20, mail optional but it must pass isEmailValid when
                // given.
                if(content.length() == 0){
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("content_empty", "string", activity.getPackageName())));
                    return;
                }

                if(content.length() > 200){
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("content_length_error", "string", activity.getPackageName())));
                    return;
                }
                if(name.length() == 0){
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("name_empty", "string", activity.getPackageName())));
                    return;
                }
                if(name.length() > 20){
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("name_length_error", "string", activity.getPackageName())));
                    return;
                }
                if(mail.length() > 0){
                    if(!CommonUtils.instance().isEmailValid(mail)){
                        ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("mail_error", "string", activity.getPackageName())));
                        return;
                    }
                }
                ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);

                String strMsg = activity.getResources().getString(activity.getResources().getIdentifier("sending", "string", containerActivity.getPackageName()));
                // Both the success and the failure callback dismiss this dialog.
                final LoadingDialog dialog = new LoadingDialog(activity, strMsg);
                dialog.show();
                // Only the text fields, problemType and role data go in this call; msgList stays
                // local until the reply arrives.
                WebAPI.createMessage(YoFiSdkImp.instance().getAccessToken(), content, name, mail, problemType, roleId, roleName, serverId , new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        dialog.dismiss();
                        // A field keeps its default 0 if parsing throws before reaching it;
                        // contentId and id are optional inside data.
                        int code = 0;
                        long cId = 0, msgId = 0L;
                        JSONObject jsonData = null;
                        try {
                            code = jsonObject.getInt("code");
                            jsonObject.getString("msg");
                            jsonData = jsonObject.getJSONObject("data");
                            cId = jsonData.has("contentId") ? jsonData.getLong("contentId") : 0;
                            if(jsonData.has("id")){
                                msgId = jsonData.getLong("id");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(code == 0){
                            // Each pending picture takes the returned content id, and its argument
                            // array uses the same field order as the text message below.
                            for(Message m : msgList){
                                m.setContentId(cId);
                                Object[] args = {m.getId(), YoFiSdkImp.instance().getUuid(), m.getContentId(), m.getContent(), m.getData(), m.getPath(), m.getType(), m.getMsgType(), m.getSenderId(), m.getReceiverId(), m.getCreateTime(), m.getFlag(), m.getMsgId(), m.getUploaded()};
                                SQLFunction.insert(activity, args);
                            }
                            // Cleared once the pictures are stored, so they are written only once.
                            msgList.clear();
                            long timestamp = System.currentTimeMillis() / 1000;
                            Message message = new Message(content, Constants.MESSAGE_TYPE.SEND.getValue(), Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue(),
                                    0L, 0L, timestamp);
                            message.setContentId(cId);
                            message.setMsgId(msgId);
                            Object[] args = {message.getId(), YoFiSdkImp.instance().getUuid(), message.getContentId(), message.getContent(), message.getData(), message.getPath(), message.getType(), message.getMsgType(), message.getSenderId(), message.getReceiverId(), message.getCreateTime(), message.getFlag(), message.getMsgId(), message.getUploaded()};
                            SQLFunction.insert(activity, args);
                            // SQLFunction.content is shared static state: created on first use,
                            // later reused with the new id and its flag reset to 0.
                            if(SQLFunction.content == null){
                                SQLFunction.content = new Content(cId);
                            }else{
                                SQLFunction.content.setId(cId);
                                SQLFunction.content.setFlag(0);
                            }
                            Object[] args2 = {SQLFunction.content.getId(), SQLFunction.content.getFlag(), YoFiSdkImp.instance().getUuid()};
                            SQLFunction.insertContent(activity, args2);
                            // If data has no createTime, the local seconds timestamp stays on the
                            // stored message.
                            try {
                                args = new Object[]{jsonData.getString("createTime"), message.getId()};
                                SQLFunction.updateCreateTime(activity, args);
                            } catch (JSONException e) {
                            }

                            // Opens the same container activity in chat mode with no transition
                            // animation, then finishes this one with RESULT_CLOSE.
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CHAT);
                            intent.putExtras(bundle);
                            intent.setClass(activity, VerticalContainerActivity.class);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(0, 0);
                            activity.setResult(RESULT_CLOSE);
                            activity.finish();
                        }else{
                            // The toast text is found by name, so code 1003 shows the string
                            // resource error_code_1003.
                            String failure = "error_code_" + code;
                            int nMsg = activity.getResources().getIdentifier(failure, "string", activity.getPackageName());
                            String message = String.format(activity.getResources().getString(nMsg));
                            ToastUtils.show(activity, message);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dialog.dismiss();
                        // Transport failures use the same error_code_<code> lookup as a non-zero
                        // reply code.
                        String failure = "error_code_" + code;
                        int nMsg = activity.getResources().getIdentifier(failure, "string", activity.getPackageName());
                        String message = String.format(activity.getResources().getString(nMsg));
                        ToastUtils.show(activity, message);
                    }
                });
            }
        });
    }

    /**
     * Resets and hides all three slots, drops the removed URI, then refills slots from 1 with the
     * remaining URIs in the map's iteration order and decodes each picture again. For example,
     * with slots 1, 2 and 3 filled, removing 2 moves the other two pictures into slots 1 and 2,
     * and slot 3 shows an empty add button.
     */
    private void removePic(int requestCode){
        for(int i = 1; i <= 3; i++){
            Button btnPic = buttonMap.get(i);
            Button btnRemove = removeButtonMap.get(i);
            // Restores the btn_add background and re-enables the slot so it can start a pick
            // again.
            btnPic.setBackgroundResource(containerActivity.getResources().getIdentifier("btn_add", "drawable", containerActivity.getPackageName()));
            btnPic.setEnabled(true);
            // Every slot is hidden here; only refilled slots and the next free one are shown again
            // below.
            btnPic.setVisibility(View.GONE);
            btnRemove.setVisibility(View.GONE);
        }
        uriMap.remove(requestCode);
        // Counts refilled slots; after the loop it is the last filled slot number, or 0 when none
        // remain.
        int i = 0;
        List<Uri> uriList = new ArrayList<>();
        for(Uri uri : uriMap.values()){
            uriList.add(uri);
        }
        uriMap.clear();
        pathSet.clear();
        // msgList is rebuilt from the remaining URIs, so its order follows the new slot order.
        msgList.clear();
        // refill the slots from the first one with the remaining pictures
        for(Uri uri : uriList){
            i += 1;
            uriMap.put(i, uri);
            pathSet.add(uri.getPath());
            Button btnPic = buttonMap.get(i);
            Button btnRemove = removeButtonMap.get(i);
            btnPic.setVisibility(View.VISIBLE);
            try {
                InputStream inputStream = containerActivity.getContentResolver().openInputStream(uri);
                btnPic.setBackground(Drawable.createFromStream(inputStream, "src"));
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A filled slot is disabled so tapping it starts no new pick; only its remove button
            // acts on it.
            btnPic.setEnabled(false);
            btnRemove.setVisibility(View.VISIBLE);
            Message message = createMessage(uri);
            msgList.add(message);
        }
        // With all three filled, slot 4 is not in the map and nothing more is shown; with none
        // filled, slot 1 is shown.
        if(buttonMap.containsKey(i + 1)){
            Button btnNewPic = buttonMap.get(i + 1);
            btnNewPic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds an unsent picture message from a content URI. It keeps the file path from the DATA
     * column, reads the bounds first without allocating pixels, then decodes with a sample size,
     * both from the URI.
     */
    private Message createMessage(Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = containerActivity.getContentResolver().query(uri, proj, null, null, null);
        // The file path comes from the DATA column of the first row of the query.
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(proj[0]));
        cursor.close();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(uri, opts);
        // Sample size from the shorter side: a 1200x800 image gives side 800 and ratio 8, a 250
        // side gives 2, and any side of 100 or less gives 2.
        int side = Math.min(opts.outHeight, opts.outWidth);
        int ratio;
        ratio = side > 100 ? (int)(side / 100f) : 2;
        // The second decode reads real pixels at the reduced size.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = ratio;

        Bitmap mImageBitmap = decode(uri, opts);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect; these bytes become the message
        // data.
        mImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        byte[] data = os.toByteArray();
        long timestamp = System.currentTimeMillis() / 1000;
        // Empty text with the picture content type; the picture travels in data and path.
        Message message = new Message("", Constants.MESSAGE_TYPE.SEND.getValue(), Constants.MESSAGE_CONTENT_TYPE.PIC.getValue(),
                0L, 0L, timestamp);
        message.setData(data);
        message.setPath(path);
        return message;
    }

    /** Decodes through the content resolver, so a provider without a file path works too. */
    private Bitmap decode(Uri uri, BitmapFactory.Options opts) {
        // try-with-resources closes the stream; an IOException returns null. In the bounds-only
        // pass, decodeStream returns null anyway and only fills the out sizes in opts.
        try (InputStream in = containerActivity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Draws a drawable resource into an ARGB_8888 bitmap of its intrinsic size on API levels above
     * LOLLIPOP (22 and up); on older levels it decodes the resource directly as a bitmap.
     */
    private Bitmap getBitmap(Context context, int vectorDrawableId) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable vectorDrawable = context.getDrawable(vectorDrawableId);
            bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), vectorDrawableId);
        }
        return bitmap;
    }

    /**
     * Nothing is refreshed when the activity resumes.
     */
    @Override
    public void onResume() {

    }

    /**
     * Acts only on RESULT_OK, so a cancelled pick leaves the slots unchanged; any exception inside
     * is printed and ends the handling of this result.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            try{
                Uri uri = data.getData();
                // A picture whose path is already in a slot is dropped silently, and the slot
                // stays empty.
                if(pathSet.contains(uri.getPath())){
                    return;
                }
                Message message = createMessage(uri);
                msgList.add(message);
                Button btnPic = buttonMap.get(requestCode);
                Button btnRemove = removeButtonMap.get(requestCode);
                InputStream inputStream = containerActivity.getContentResolver().openInputStream(uri);

                btnPic.setBackground(Drawable.createFromStream(inputStream, "src"));
                inputStream.close();

                // A filled slot is WIDTH pixels wide and as tall as its parent.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnPic.getLayoutParams();
                params.width = WIDTH;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                btnPic.setLayoutParams(params);
                btnPic.setEnabled(false);

                btnRemove.setVisibility(View.VISIBLE);
                uriMap.put(requestCode, uri);
                // Reveals and enables the next slot; after slot 3 there is none, so no further
                // picks are offered.
                requestCode += 1;
                if(buttonMap.containsKey(requestCode)){
                    btnPic = buttonMap.get(requestCode);
                    btnPic.setVisibility(View.VISIBLE);
                    btnPic.setEnabled(true);
                }
                // The path is recorded last, after the slot and uriMap are updated.
                pathSet.add(uri.getPath());
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取并将图片压缩
     *
     * @param srcPath
     * @return
     */
    public static Bitmap getimage(String srcPath) {

        BitmapFactory.Options newOpts = new BitmapFactory.Options();

        newOpts.inJustDecodeBounds = true;
        // The bounds-only pass returns no bitmap and only fills outWidth and outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        // Targets 480 wide by 800 tall and scales by the longer side: 1920x1080 gives 4 and
        // 1080x1920 gives 2, while a square image keeps 1 because neither strict comparison holds.
        float hhh = 800f;
        float www = 480f;
        int be = 1;

        if (w > h && w > www) {
            be = (int) (newOpts.outWidth / www);
        } else if (w < h && h > hhh) {
            be = (int) (newOpts.outHeight / hhh);
        }
        // Keeps the sample size at least 1.
        if (be <= 0){
            be = 1;
        }

        newOpts.inSampleSize = be;

        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // The sampled bitmap is then JPEG-compressed by compressImage.
        return compressImage(bitmap);

    }

    /**
     * 压缩图片
     * @param bitmap
     * @return
     */
    public static Bitmap compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Each later pass re-encodes the original bitmap at the current quality: 100, then 90, 80
        // and so on until the output is 100 KB or less.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // Decoded from JPEG bytes, so the returned bitmap has no alpha channel.
        Bitmap compressed = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        // The input bitmap is recycled, so callers must not use it after this call.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return compressed;
    }

    /**
     * No resources are released when the view is destroyed.
     */
    @Override
    public void onDestory() {

    }

    /**
     * This hook and the touch and key hooks below all return false; the view handles no back,
     * touch or key input itself.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

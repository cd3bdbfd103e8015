/*
 * Fills a contact screen from a server response. The constructor shows a loading dialog and calls
 * WebAPI.getContact. On success it sets a text block, up to three contact lines and an image URL.
 * The image is fetched on a background thread and passed to the handler field, which puts it into
 * imgCode. The back button sets a result code and finishes the activity; the other IContainerView
 * callbacks are empty.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.widget.WidgetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactView implements IContainerView {

    /**
     * Kept as a field rather than a local because the handler, which runs after the constructor
     * has returned, sets the downloaded bitmap into it.
     */
    ImageView imgCode;

    public ContactView(final ContainerActivity activity, Bundle param) {
        activity.setContentView(activity.getResources().getIdentifier("contact", "layout", activity.getPackageName()));
        final TextView contentTextView=(TextView)activity.findViewById(activity.getResources().getIdentifier("content", "id", activity.getPackageName()));
        imgCode=(ImageView)activity.findViewById(activity.getResources().getIdentifier("img_code", "id", activity.getPackageName()));

        // The dialog is cancelled in both callbacks, so it closes whether the request succeeds or
        // fails.
        final LoadingDialog dialog = new LoadingDialog(activity, "");
        dialog.show();
        WebAPI.getContact(new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject result) {
                dialog.cancel();
                // An empty string means no image. It stays empty if the response lacks "url", or
                // if parsing throws before that key is read.
                String url="";
                try {
                    // A missing "data" object throws JSONException and skips every UI update
                    // below; the catch only logs it.
                    JSONObject data = result.getJSONObject("data");

                    if (data.has("url")) {
                        url = data.getString("url");
                    }

                    if (data.has("content")) {
                        String content = data.getString("content");
                        contentTextView.setText(content);
                    }

                    // Each of the first three entries maps to a fixed pair of views, square_imgN
                    // and contact_textviewN, and entries from index 3 on are ignored. A non-empty
                    // entry shows its pair with the text, and an empty one hides both. For
                    // example, ["a","","c"] shows pairs 1 and 3 and hides pair 2. Pairs beyond the
                    // list's length keep their layout visibility.
                    if (data.has("list")) {
                        final JSONArray list = data.getJSONArray("list");

                        for (int i = 0; i < list.length(); i++) {
                            if (i==0){
                                ImageView square=(ImageView) activity.findViewById(activity.getResources().getIdentifier("square_img1", "id",activity.getPackageName()));
                                TextView contactText=(TextView) activity.findViewById(activity.getResources().getIdentifier("contact_textview1", "id",activity.getPackageName()));
                                String text=list.getString(i);
                                if (text!=null && text.length()>0) {
                                    contactText.setText(text);
                                    contactText.setVisibility(View.VISIBLE);
                                    square.setVisibility(View.VISIBLE);
                                }else{
                                    contactText.setVisibility(View.GONE);
                                    square.setVisibility(View.GONE);
                                }
                            }
                            else if (i==1){
                                ImageView square=(ImageView) activity.findViewById(activity.getResources().getIdentifier("square_img2", "id",activity.getPackageName()));
                                TextView contactText=(TextView) activity.findViewById(activity.getResources().getIdentifier("contact_textview2", "id",activity.getPackageName()));
                                String text=list.getString(i);
                                if (text!=null && text.length()>0) {
                                    contactText.setText(text);
                                    contactText.setVisibility(View.VISIBLE);
                                    square.setVisibility(View.VISIBLE);
                                }else{
                                    contactText.setVisibility(View.GONE);
                                    square.setVisibility(View.GONE);
                                }
                            }
                            else if (i==2){
                                ImageView square=(ImageView) activity.findViewById(activity.getResources().getIdentifier("square_img3", "id",activity.getPackageName()));
                                TextView contactText=(TextView) activity.findViewById(activity.getResources().getIdentifier("contact_textview3", "id",activity.getPackageName()));
                                String text=list.getString(i);
                                if (text!=null && text.length()>0) {
                                    contactText.setText(text);
                                    contactText.setVisibility(View.VISIBLE);
                                    square.setVisibility(View.VISIBLE);
                                }else{
                                    contactText.setVisibility(View.GONE);
                                    square.setVisibility(View.GONE);
                                }
                            }

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The URL check runs after the try block, so a parse error that occurs after "url"
                // was read still leads to the image download.
                if (!url.equals("")){
                    final String path=url;
                    // The network fetch runs off the main thread. Its result comes back through
                    // the handler so that imgCode is touched on the thread that created the
                    // handler.
                    new Thread(){
                        @Override
                        public void run() {
                            try {
                                URL url=new URL(path);
                                HttpURLConnection connection=(HttpURLConnection) url.openConnection();
                                connection.setRequestMethod("GET");
                                // Only a 10-second connect timeout is set. Only a 200 response is
                                // decoded; any other code just disconnects.
                                connection.setConnectTimeout(10000);
                                if (connection.getResponseCode()==200){
                                    InputStream is=connection.getInputStream();
                                    Bitmap bitmap= BitmapFactory.decodeStream(is);
                                    Message message= Message.obtain();
                                    message.obj=bitmap;
                                    message.what=1;
                                    // The handler does not check message.what; it treats every
                                    // message's obj as a Bitmap.
                                    handler.sendMessage(message);
                                    is.close();
                                }
                                connection.disconnect();
                            } catch (IOException e) {
                                // An I/O failure is only logged, and imgCode keeps what the layout
                                // gave it.
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
            @Override
            public void onFailure(int statusCode, String message) {
                // On failure only the dialog closes, and the text and contact lines keep their
                // layout defaults.
                dialog.cancel();
            }
        });

        Button btnBack = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reports FUNC_CODE_CONTACT as the result code to the activity that started this
                // one.
                activity.setResult(Constants.FUNC_CODE_CONTACT);
                activity.finish();
            }
        });
    }

    @Override
    public void onResume() {
        return;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestory() {
        return;
    }

    /**
     * Built while the view is constructed. The no-argument Handler binds to the Looper of the
     * constructing thread, so handleMessage runs on that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap=(Bitmap) msg.obj;
            imgCode.setImageBitmap(bitmap);
        }
    };
}

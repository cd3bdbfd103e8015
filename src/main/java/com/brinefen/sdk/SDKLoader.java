/*
 * Copies a jar bundled in the app's assets into the private "libs" directory, then loads two
 * implementation classes from it through a DexClassLoader. The expected order is prepare, which
 * copies the jar, and then initLoad, which loads from it; initLoad returns false if the copy is
 * missing. The singleton's sdk and builder fields are shared by the lazy getters and by loadJar,
 * and whichever fills a field first keeps it. DownloadDialog fetches a list of URLs into the same
 * directory on a worker thread and drives its progress UI and a Callback through a Handler. calMd5
 * hashes files in that directory.
 */
package com.brinefen.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.YoFiViewBuilder;
import com.brinefen.sdk.interfaces.ISDKApi;
import com.brinefen.sdk.interfaces.IViewBuilder;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class SDKLoader{

	private static final String updateUrl = "http://sdk.example/";
	/**
	 * Created on the first call to instance(); later calls return the same object.
	 */
	private static SDKLoader instance = null;

	private ISDKApi sdk = null;
    private IViewBuilder builder = null;

	/**
	 * If loadJar has not filled sdk yet, this constructs YoFiSdkImp through the app's own class
	 * loader, and loadJar will then leave this instance in place.
	 */
	public ISDKApi getSDK(){
		if(sdk == null){
			sdk = new YoFiSdkImp();
		}

		return sdk;
	}

    public IViewBuilder getViewBuilder(){
        if(builder == null){
            builder = new YoFiViewBuilder();
        }

        return builder;
    }
	
	public static SDKLoader instance(){
		if(instance == null){
			instance = new SDKLoader();
		}
		
		return instance;
	}

	/**
	 * Only copies the asset; a successful result does not mean anything is loaded yet.
	 */
	public boolean prepare(Activity activity){
        if(!copyJar(activity)){
            return false;
        }


		return true;
	}

	/**
	 * If pro.jar already exists it returns true without comparing contents, so a changed asset is
	 * not copied again over an existing file.
	 */
	private boolean copyJar(Activity activity){
		AssetManager am = activity.getAssets();
        FileOutputStream os = null;
        InputStream is = null;
        File dir = activity.getDir("libs", Activity.MODE_PRIVATE);
        File outFile = new File(dir, "pro.jar");
        try {
            if(outFile.exists()){
                return true;
            }

            os = new FileOutputStream(outFile);
            is = am.open("pro.jar");
            // Only length bytes are written from each read, because a read may fill just part of
            // the 1024-byte buffer.
            byte[] data = new byte[1024];
            int length;

            while((length = is.read(data)) != -1){
                os.write(data, 0, length);
            }
            is.close();
            os.close();
            Log.i("sdk loader", "copy pro.jar");
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
            // The partial file has to be removed, or the exists() check would accept a truncated
            // jar on the next call.
            outFile.delete();
            return false;
        }

		return true;
	}
	
	private boolean loadJar(Activity activity){
		File dir = activity.getDir("libs", Activity.MODE_PRIVATE);
		File jar = new File(dir, "pro.jar");
		
		if(!jar.exists()){
			return false;
		}
		
		// The arguments are the dex path, the directory for optimized output (the same libs
		// folder), no native library path, and the activity's loader as parent.
		DexClassLoader loader = new DexClassLoader(
				jar.getAbsolutePath(),
			    dir.getAbsolutePath(),
			    null,
			    activity.getClassLoader());

        try{
            // The null checks keep any instance that the getters have already created.
            if(sdk == null)
			    sdk = (ISDKApi)loader.loadClass("com.brinefen.sdk.imp.middle.YoFiSdkImp").newInstance();
            if(builder == null)
                builder = (IViewBuilder)loader.loadClass("com.brinefen.sdk.imp.middle.YoFiViewBuilder").newInstance();
        }catch(Exception e){
            // Class lookup, instantiation and cast failures all return false here, and a field set
            // before the failure stays set.
            e.printStackTrace();
            return false;
        }

		return true;
	}
	
	public boolean initLoad(Activity activity){
		if(!loadJar(activity)){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns "0" when the file is missing or hashing fails. BigInteger hex drops leading zeros,
	 * so a digest whose first byte is 0x0a yields 31 characters instead of 32.
	 */
	private String calMd5(Activity activity, String fileName){
		File dir = activity.getDir("libs", Activity.MODE_PRIVATE);
		File jar = new File(dir, fileName);
		
		if(!jar.exists()){
			return "0";
		}
		
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(jar);
			byte[] buffer = new byte[1024];
            int len = -1;

            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }

            in.close();

            return new BigInteger(1, digest.digest()).toString(16);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return "0";
	}

	/**
	 * The constructor builds the view and starts downloading at once. Files are fetched in list
	 * order, and the first failure ends the run.
	 */
	public static class DownloadDialog extends Dialog{

		private ProgressBar pb = null;
		private TextView tv = null;
		private static final int default_width = 280;
		private static final int default_height = 120;
		/**
		 * Written by the download thread and read in handleMessage, so volatile makes each write
		 * visible to the handler thread.
		 */
		private volatile int fileSize = 0;
		private volatile int downloadFileSize = 0;
		private int fileCount = 0;
		private int downloadFileCount = 0;
        private Callback cb = null;

		// Messages: 0 download started, 1 progress, 2 file finished, 3 all finished, -1 failure
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(Thread.currentThread().isInterrupted()){
					super.handleMessage(msg);
					return;
				}

				switch(msg.what){
					// No break here: case 0 sets the bar's maximum and then falls through into
					// case 1's progress and text update.
					case 0:
						pb.setMax(fileSize);
					case 1:
						pb.setProgress(downloadFileSize);

						int percent = 0;

						if(fileSize > 0){
							// For example, a fileSize of 2048 with 1024 bytes done gives
							// 1024*100/2048 = 50.
							percent = downloadFileSize * 100 / fileSize;
						}

						tv.setText("正在更新SDK " + percent + "% " + downloadFileCount + "/" + fileCount);
						break;
					case 2:
						// Only changed here on the handler thread, so the download thread never
						// writes it.
						downloadFileCount += 1;
						pb.setProgress(0);

						tv.setText("正在更新SDK " + 0 + "% " + downloadFileCount + "/" + fileCount);
						break;
					case 3:
						DownloadDialog.this.dismiss();
                        cb.onSuccess();
						break;
                    case -1:
                        DownloadDialog.this.dismiss();
                        // Every download failure reports this single fixed code.
                        cb.onFailed(64526);
						break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * urls and fileNames are parallel lists, and fileNames needs at least as many entries as
		 * urls. fileCount comes from urls alone.
		 */
		public DownloadDialog(Context context, final List<String> urls, final List<String> fileNames, final Callback cb){
			super(context);
			fileCount = urls.size();
            this.cb = cb;

			createDialog();
			new Thread(){
				@Override
				public void run(){
					for(int i = 0; i < urls.size(); i += 1){
						// downloadFile has already sent message -1 on failure, so returning here
						// skips the success message 3.
						if(!downloadFile(urls.get(i), fileNames.get(i))){
							return;
						}
					}

					sendMsg(3);
				}
			}.start();
		}

		/**
		 * Sizes are in dp and are converted with the screen density. At density 2.0 the window is
		 * 560 by 240 pixels and the y offset is 20.
		 */
		private void createDialog(){
			createView();

			Window window = this.getWindow();
	        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	        WindowManager.LayoutParams lp = window.getAttributes();

	        float scale = getDensity(this.getContext());

	        lp.y = (int)(10 * scale);
	        lp.width = (int)(DownloadDialog.default_width * scale);
	        lp.height = (int)(DownloadDialog.default_height * scale);
	        lp.gravity = Gravity.CENTER;

	        window.setAttributes(lp);
	        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        // Because the dialog cannot be cancelled, only messages 3 or -1 dismiss it.
	        this.setCancelable(false);
		}

		private float getDensity(Context ctx){
			return ctx.getResources().getDisplayMetrics().density;
		}

		private void createView(){
			LinearLayout ll = new LinearLayout(this.getContext());
			ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER);

			this.tv = new TextView(this.getContext());
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.tv.setLayoutParams(llp);
			this.tv.setGravity(Gravity.CENTER);
			this.tv.setText("正在更新SDK " + 0 + "% " + this.downloadFileCount + "/" + this.fileCount);
			this.tv.setTextSize(20);
			ll.addView(tv);

			// The horizontal style gives a determinate bar, so setMax and setProgress take visible
			// effect.
			this.pb = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
			llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.pb.setLayoutParams(llp);
			ll.addView(this.pb);

			this.setContentView(ll);
		}

		/**
		 * Writes fileName in the libs directory and overwrites any existing file. Returns false
		 * after sending -1 on any IOException.
		 */
		private boolean downloadFile(String url, String fileName){
            File outFile = null;
            InputStream is = null;
            FileOutputStream os = null;

            try{
	            URLConnection conn = new URL(url).openConnection();

	            conn.connect();
	            is = conn.getInputStream();
	            // getContentLength returns -1 when the length is unknown, so such responses fail
	            // the check below.
	            this.fileSize = conn.getContentLength();

	            if(this.fileSize <= 0){
                    throw new IOException("错误的文件长度");
				}
				if (is == null) {
                    throw new IOException("stream is null");
				}

	            File dir = this.getContext().getDir("libs", Activity.MODE_PRIVATE);
	            outFile = new File(dir, fileName);
	            os = new FileOutputStream(outFile);

	            byte[] bs = new byte[1024];
	            int len = 0;
                // Reset before message 0 so each file's bar starts from zero against that file's
                // own size.
                this.downloadFileSize = 0;
                this.sendMsg(0);

	            while((len = is.read(bs)) != -1){
	                os.write(bs, 0, len);
	                this.downloadFileSize += len;
	                // One progress message is sent for every chunk read, up to 1024 bytes each.
	                this.sendMsg(1);
				}

	            this.sendMsg(2);
			    try {
			        is.close();
		        }catch(Exception e)
		        {
		        	e.printStackTrace();
		        	this.sendMsg(-1);
		        	return false;
		        }
            }catch(IOException e){
            	e.printStackTrace();
            	this.sendMsg(-1);
            	return false;
		    }finally{
			    try {
				    if (is != null) is.close();
			    } catch (IOException e) {
				    e.printStackTrace();
			    }
			    if (os != null) {
				    try {
					    os.close();
				    } catch (IOException e) {
					    e.printStackTrace();
				    }
			    }
            }
            return true;
		}

		/**
		 * A fresh Message is built for each call and delivered in order on the handler's thread.
		 */
		private void sendMsg(int what){
			Message msg = new Message();
			msg.what = what;
			this.handler.sendMessage(msg);
		}
	}

    /**
     * onSuccess is called after every file has finished; onFailed receives the fixed failure code.
     */
    public interface Callback {
        public void onSuccess();
        public void onFailed(int code);
    }

	public void destory(){
	}
}

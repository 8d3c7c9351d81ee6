/*
 * Static helpers for Android screens: confirmation dialogs, file name parsing, state-list
 * drawables, folders under a "czz" directory on external storage, bitmap saving, and launching the
 * camera, gallery and crop activities through startActivityForResult. The image flow runs in
 * order: startSystemCameraActivity returns a file path, the caller passes it to
 * startCameraTailorImageActivity (or passes a gallery result to
 * startPhotoAlbumTailorImageActivity), and getTailorBitmap reads the cropped bitmap from the
 * result. The cache size query and cache clearing work on a background thread and report through a
 * Handler to the calling thread. Both walk the "czz" tree and skip every folder named "tickets".
 */
package com.pelmelio.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pelmelio.custom.view.CustomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ViewUtil {
	
	/**
	 * 摧毀APP
	 * @param context
	 */
	public static void exitApp(final Context context) {
		// The context must be an Activity, because the confirm branch casts it. The left button
		// dismisses the dialog, finishes the activity and then kills the whole process; the right
		// button only dismisses.
		DialogUtil.showAlertDialog(context,"确认关闭软件?",new DialogUtil.OnLeftButtonListener() {
			
			@Override
			public void onClick(CustomDialog dialog) {
				DialogUtil.dismissDialog(dialog);
				
				// 摧毀目前activity
				((Activity) context).finish();
				
				//运行结束，系统回收资源
				android.os.Process.killProcess(android.os.Process.myPid());
				
			}
		},new DialogUtil.OnRightButtonListener() {
			
			@Override
			public void onClick(CustomDialog dialog) {
				DialogUtil.dismissDialog(dialog);
			}
		});
	}

	/**
	 * 取得檔案副檔名
	 * @param file
	 * @return
	 */
	public static String getVideoSuffix(String file) {
		if (file != null && !"".equals(file)) {
			// Takes everything after the last dot and puts a dot in front, e.g. "movie.mp4" gives
			// lastIndexOf 5, substring from 6 is "mp4", result ".mp4". A name with no dot gives
			// index -1+1=0, so "clip" becomes ".clip".
			return "." + file.substring(file.lastIndexOf(".")+1, file.length());
		}
		return null;
	}
	
	/**
	 * 取得圖片名稱
	 * @param filePath
	 * @return
	 */
	public static String getImageName(String filePath) {
		// Returns the text after the last "/", e.g. "/a/b/pic.png" gives "pic.png"; a path without
		// "/" is returned whole and null throws NullPointerException.
		return filePath.substring(filePath.lastIndexOf("/")+1, filePath.length());
	}
	
	/**
	 * 取得長度數據
	 * @param context
	 * @param dip
	 * @return
	 */
	public static int dip(Context context, int dip) {
		return DisplayUtil.dipToPx(context, dip);
	}
	

	/**
	 * 
	 * @param context
	 * @param normal 正常圖片
	 * @param pressed 選中圖片
	 * @param focused 焦點選中圖片
	 * @param windowFocused 窗口選中圖片
	 * @return
	 */
	public static StateListDrawable newSelector(Context context, int normal, int pressed, int focused, int windowFocused) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable normalDrawable = null;
		Drawable pressedDrawable = null;
		Drawable focusedDrawable = null;
		Drawable windowFocusedDrawable = null;

		// A resource id of -1 means no image for that state, and null is stored for it.
		if (normal == -1) {
			normalDrawable = null;
		} else {
			normalDrawable = context.getResources().getDrawable(normal);
		}
		if (pressed == -1) {
			pressedDrawable = null;
		} else {
			pressedDrawable = context.getResources().getDrawable(pressed);
		}
		if (focused == -1) {
			focusedDrawable = null;
		} else {
			focusedDrawable = context.getResources().getDrawable(focused);
		}
		if (windowFocused == -1) {
			windowFocusedDrawable = null;
		} else {
			windowFocusedDrawable = context.getResources().getDrawable(windowFocused);
		}
		// StateListDrawable uses the first entry whose states all match, so pressed+enabled must
		// come before enabled alone. Because the enabled-only entry comes before the focused-only
		// and window-focused entries, an enabled view never reaches those two. The empty set last
		// is the fallback.
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedDrawable);
		stateListDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focusedDrawable);
		stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
		stateListDrawable.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
		stateListDrawable.addState(new int[] { android.R.attr.state_window_focused }, windowFocusedDrawable);
		stateListDrawable.addState(new int[] {}, normalDrawable);
		return stateListDrawable;
	}
	
	/**
	 * 
	 * @param context
	 * @param normal 正常圖片
	 * @param pressed 選中圖片
	 * @return
	 */
	public static StateListDrawable newSelector(Context context, Drawable normal, Drawable pressed) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		// Same first-match order as above: the pressed entry must stay ahead of the enabled entry,
		// or it would never be chosen.
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
		stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, normal);
		stateListDrawable.addState(new int[] {}, normal);
		return stateListDrawable;
	}
	
	/**
	 * 取得系統圖片裁剪
	 * @param uri
	 * @return
	 */
	private static Intent createSystemTailorImageIntent(Uri uri) {
		// Builds a crop request with a 1:1 frame and 320x320 output. "return-data" true makes the
		// crop app put the bitmap in the result extras under "data", which getTailorBitmap reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);// 輸出圖片大小
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);//取消人脸识别
	    return intent;
	}
	
	/**
	 * 判斷狀態是否為點擊目標
	 * @param view
	 * @param xAxis
	 * @param yAxis
	 * @return
	 */
	public static boolean isTouchView(View view, int xAxis, int yAxis) {
		// Compares against getLeft/getRight/getTop/getBottom, which are relative to the view's
		// parent, so x and y must be in the parent's coordinates. All four edges count as inside,
		// and a null view gives false.
		return view != null && (xAxis >= view.getLeft()) && (xAxis <= view.getRight()) && (yAxis <= view.getBottom()) && (yAxis >= view.getTop());
	}
	
	/**
	 * 字串轉陣列
	 * @param string
	 * @return
	 */
	public static String[] getPhoneStringNumbers(String string) {
		
		String[] results = null;

		// Null or empty input returns null. Text without "##" becomes a one-element array;
		// otherwise it is split, e.g. "111##222" gives {"111","222"}. String.split drops trailing
		// empty parts, so "111##" gives {"111"}.
		if (string != null && !"".equals(string)) {
			if (string.indexOf("##") == -1) {
				results = new String[1];
				results[0] = string;
			} else {
				results = string.split("##");
			}
		}
		return results;
	}
	
	/**
	 * 陣列轉字串
	 * @param strings
	 * @return
	 */
	public static String phoneArrayToString(String[] strings) {
		// Joins with "," rather than the "##" that getPhoneStringNumbers splits on, e.g.
		// {"a","b","c"} gives "a,b,c". Null or empty input gives "", and a null element is
		// appended as the text "null".
		String results = "";
		if (strings != null && strings.length != 0) {
			for (int i = 0; i < strings.length; i++) {
				String value = strings[i];
				results += value;
				if (strings.length >= 2 && strings.length - 1 != i) {
					results += ",";
				}
			}
		}
		return results;
	}
	
	/**
	 * 產生隨機圖片名稱
	 * @return
	 */
	public static String getRandomImageName() {
		return UUID.randomUUID()+".png";
	}

	/**
	 * 取得安卓SD根目錄
	 * @return
	 */
	public static String getSdCardDirectory() {
		// The trailing separator lets callers append a name directly.
		return Environment.getExternalStorageDirectory()+File.separator;
	}

	/**
	 * 是否有外部存储设备SDCard
	 * @return true | false
	 */
	public static boolean isSdCardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 取得圖片文件
	 * @return
	 */
	public static String getImageDirectory() {
		// Creates the folder on first use and returns it with a trailing separator, so
		// saveImageFile and startSystemCameraActivity can append a file name.
		String directory = getSdCardDirectory()+"czz"+File.separator+"images";
		
		if (!new File(directory).exists()) {
			new File(directory).mkdirs();
		}
		
		return directory + File.separator;
	}

	/**
	 * Files here are kept when the cache is cleared, because getFileSize and deleteAllFile skip
	 * folders named "tickets".
	 */
	public static String getTicketDirectory() {
		String directory = getSdCardDirectory()+"czz"+File.separator+"tickets";

		if (!new File(directory).exists()) {
			new File(directory).mkdirs();
		}

		return directory + File.separator;
	}

	/**
	 * 取得電影文件
	 * @return
	 */
	public static String getVideoDirectory() {
		String directory = getSdCardDirectory()+"czz"+File.separator+"videos";

		if (!new File(directory).exists()) {
			new File(directory).mkdirs();
		}

		return directory + File.separator;
	}
	
	/**
	 * 取得APK文件
	 * @return
	 */
	public static String getApkDirectory() {
		String directory = getSdCardDirectory()+"czz"+File.separator+"apks";
		File file = new File(directory);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		return directory + File.separator;
	}
	/**
	 * 圖片儲存至磁碟
	 * @param directory
	 * @param bitmap
	 * @param name
	 * @return
	 */
	public static String saveImageFile(String directory, Bitmap bitmap, String name) {
		try {
			// Names that do not end in .jpg or .png get ".png", e.g. "photo" becomes "photo.png".
			// Only a ".jpg" name is written as JPEG; everything else is written as PNG, where the
			// quality value 100 has no effect.
			if (!name.endsWith(".jpg") && !name.endsWith(".png")) {
				name = name + ".png";
			}

			Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
			if (name.endsWith(".jpg")) {
				compressFormat = Bitmap.CompressFormat.JPEG;
			}
			
			// The directory is joined to the name with no separator added, so it must already end
			// with one, as the get*Directory helpers return.
			String filePath = directory + name;
			if (!new File(directory).exists()) {
				new File(directory).mkdirs();
			}
			
			File file = new File(filePath);
			
			file.createNewFile();
			
			FileOutputStream out = new FileOutputStream(file);
			// The stream is closed in finally even if compress throws; flush runs only when
			// compress reports success.
			try {
				if (bitmap.compress(compressFormat, 100, out)) {
					out.flush();
				}
			} finally {
				out.close();
			}
			return filePath;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Null means an I/O failure, or a null name, directory or bitmap caught as
		// NullPointerException.
		return null;
	}
	
	/**
	 * 顯示電話視窗選單
	 * @param context
	 * @param numbers
	 */
	public static void showCallSeletionDialog(final Context context, final String[] numbers){
		// Tapping a number dismisses the list and passes that entry to SystemUitl.call. The
		// negative button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(context)
	    .setTitle("请选择呼叫号码")
	    .setItems(numbers, new DialogInterface.OnClickListener() {
	    	
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        	//撥打所選號碼
	        	SystemUitl.call(context, numbers[which]);
	        }
	    })
	    .setNegativeButton("返回", null).show();
	}
	
	/** Image不存在Exception */
	public static class ImageNotExistException extends Exception{
		private static final long serialVersionUID = 1L;

		/** Image不存在Exception */
		public ImageNotExistException(String strings){
			super(strings);
		}
	}
	
	
	/** SdCard不存在Exception */
	public static class SdCardNotExistException extends Exception{
		private static final long serialVersionUID = 1L;

		/** SdCard不存在Exception */
		public SdCardNotExistException(String strings){
			super(strings);
		}
	}
	
	/***
	 * 開啟系統相機Activity
	 * @param context
	 * @param imageName
	 * @param requestCode
	 * @return 圖片存儲路徑
	 */
	public static String startSystemCameraActivity(Context context, String imageName, int requestCode) throws SdCardNotExistException{
		// Mounted external storage is checked first, so the caller must handle
		// SdCardNotExistException before the camera opens.
		if (!isSdCardExist()) {
			throw new SdCardNotExistException("SdCard Not Exist Exception");
		}
		
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its photo to this file. The caller must keep the returned path to hand
		// it to startCameraTailorImageActivity once the result comes back.
		String imagePath = getImageDirectory()+imageName;
		Uri imageUri = Uri.fromFile(new File(imagePath));// 指定圖片存儲路徑
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);// 指定圖片存儲地址
		
		((Activity)context).startActivityForResult(intent, requestCode);
		
		return imagePath;
	}
	
	/**
	 * 開啟系統圖片画面
	 * @param context
	 * @param requestCode
	 */
	public static void startSystemPhotoAlbumActivity(Context context, int requestCode) {
		// When no app handles ACTION_GET_CONTENT for images, a toast is shown instead of the
		// exception reaching the caller.
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

			((Activity) context).startActivityForResult(intent, requestCode);
			
		} catch (ActivityNotFoundException e) {
			toast(context, "没有找到照片");
			e.printStackTrace();
		}
	}
	
	/**
	 * 開啟系統相機剪裁Activity
	 * @param context
	 * @param imagePath
	 * @param requestCode
	 * @throws ImageNotExistException
	 */
	public static void startCameraTailorImageActivity(Context context, String imagePath, int requestCode) throws ImageNotExistException{
		// A null path and a missing file both raise ImageNotExistException, with different
		// messages.
		if (imagePath == null) {
			throw new ImageNotExistException("Image Not Null");
		}
		File file = new File(imagePath);
		
		if (!file.exists()) {
			throw new ImageNotExistException("Image Not Exist Exception");
		}
		
		Intent intent = createSystemTailorImageIntent(Uri.fromFile(file));
		
		((Activity)context).startActivityForResult(intent, requestCode);
	}
	
	
	/**
	 * 開啟相簿影像剪裁
	 * @param context
	 * @param data
	 * @param requestCode
	 * @throws ImageNotExistException
	 */
	public static void startPhotoAlbumTailorImageActivity(Context context, Intent data, int requestCode) throws ImageNotExistException{
		try {
			// A null result intent throws NullPointerException here, which is rethrown as the
			// checked ImageNotExistException.
			Intent intent = createSystemTailorImageIntent(data.getData());
			((Activity)context).startActivityForResult(intent, requestCode);
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new ImageNotExistException("Image Not Null");
		}
	}

	/**
	 * Only the cancel side is handled here. The caller's left listener must dismiss the dialog and
	 * do the clearing itself, for example with startClearSystemCacheFileSizeListener.
	 */
	public static void clearCacheFile(Context context, DialogUtil.OnLeftButtonListener onLeftButtonListener){
		DialogUtil.showAlertDialog(context, "是否清除缓存？", onLeftButtonListener, new DialogUtil.OnRightButtonListener() {
			@Override
			public void onClick(CustomDialog dialog) {
				DialogUtil.dismissDialog(dialog);
			}
		});
	}


	
	/**
	 * 取得系統裁剪圖片
	 * @param data
	 * @return
	 * @throws NullPointerException
	 */
	public static Bitmap getTailorBitmap(Intent data) throws NullPointerException {
		// Reads the bitmap the crop activity returned under "data"; a null intent throws
		// NullPointerException.
		return (Bitmap)data.getParcelableExtra("data");
	}
	
	
	/** 
     * 顯示彈出訊息 
     *  
     * @param cContext 
     * @param sMsg 
     */  
    public static void toast(Context cContext, String sMsg) {  
        Toast.makeText(cContext, sMsg, Toast.LENGTH_LONG).show();  
    }

	/**
	 * 確認Image是否存在
	 * @param imagePath
	 * @return
	 */
	public static boolean existFile(String imagePath) {
		// A null path throws NullPointerException from the File constructor.
		if (new File(imagePath).exists()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * 查询系统缓存文件大小
	 */
	public static void startQuerySystemCacheFileSize(final OnQuerySystemCacheFileSizeListener onQuerySystemCacheFileSizeListener) {
		
		// Handler() with no Looper binds to the calling thread's Looper, so this must be called on
		// a thread that has one, and the listener runs on that thread.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				long fileSize = (long)msg.obj;
				double results = 0.000;
				
				if (fileSize != 0) {
					// Divides bytes by 1,000,000 to get decimal megabytes, e.g. 2,500,000 bytes
					// gives 2.5.
					results = (double) fileSize/1000000;
				}
				
				if (onQuerySystemCacheFileSizeListener != null) {
					onQuerySystemCacheFileSizeListener.onSuccess(results);
				}
			}
		};
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(getSdCardDirectory()+"czz");
				try {
					long fileSize = getFileSize(file);
					Message message = new Message();
					message.obj = fileSize;
					handler.sendMessage(message);
				} catch (Exception e) {
					long fileSize = 0;
					Message message = new Message();
					message.obj = fileSize;
					handler.sendMessage(message);
					e.printStackTrace();
				}				
			}
		}).start();
		
	}

	/**
	 * 清除系統緩存
	 */
	public static void startClearSystemCacheFileSizeListener(final OnClearSystemCacheFileSizeListener onClearSystemCacheFileSizeListener) {

		// Same Looper rule as the query: the listener runs on the thread that called this method.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (onClearSystemCacheFileSizeListener != null) {
					onClearSystemCacheFileSizeListener.onSuccess();
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(getSdCardDirectory()+"czz");
				try {
					// Only files are deleted; folders stay in place, and any folder named
					// "tickets" is left untouched.
					deleteAllFile(file);
					Message message = new Message();
					handler.sendMessage(message);
				} catch (Exception e) {
					Message message = new Message();
					handler.sendMessage(message);
					e.printStackTrace();
				}
			}
		}).start();

	}


	/**
	 * 取得緩存大小
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public static long getFileSize(File file) throws Exception {
		// Sums file lengths recursively, skipping folders named "tickets" at any depth. If the
		// argument is not a readable directory, listFiles returns null and reading length throws
		// NullPointerException, which the query thread turns into a size of 0.
		long size = 0;
		File[] filess = file.listFiles();

		for (int i = 0; i < filess.length; i++) {
			if (filess[i].isDirectory()) {
				if (!"tickets".equals(filess[i].getName())) {
					size += getFileSize(filess[i]);
				}
			} else {
				// Prints each counted file's path and size to standard output.
				System.out.println(filess[i].getAbsolutePath()+"----"+filess[i].length());
				size += filess[i].length();
			}
		}
		return size;
	}


	/**
	 * 刪除所有緩存
	 * @param file
	 * @throws Exception
	 */
	public static void deleteAllFile(File file) throws Exception {
		// Each file found is deleted. A failed delete returns false and is not checked, so the
		// walk goes on.
		File[] filess = file.listFiles();

		for (int i = 0; i < filess.length; i++) {
			if (filess[i].isDirectory()) {
				if (!"tickets".equals(filess[i].getName())) {
					deleteAllFile(filess[i]);
				}
			} else {
				System.out.println("删除文件 ==> "+filess[i].getAbsolutePath());
				filess[i].delete();
			}
		}
	}


	/**
	 * 查询系统缓存文件大小接口
	 */
	public interface OnQuerySystemCacheFileSizeListener {
		/**
		 * cacheSize is in decimal megabytes, and is 0 when the walk failed.
		 */
		void onSuccess(double cacheSize);
	}


	/**
	 * 清除系统缓存接口
	 */
	public interface OnClearSystemCacheFileSizeListener{
		/**
		 * Called after the clear thread ends, whether or not deletion succeeded.
		 */
		void onSuccess();
	}




}

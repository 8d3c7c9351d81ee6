/*
 * Holds one ISocketOperator connection for the whole process: the singleton owns a
 * SocketOperator2, wires it to a SocketCallbackImpl built from the first non-null Context, opens
 * it through connectSocket() when allowed, and sends string or byte messages through it.
 * connectSocket() does nothing until setCanSocketConnect(true) has been called and the application
 * has an app id; exit() and closeMSocket() both end the connection. The IAppMachineManager methods
 * here return false or do nothing.
 */
package com.galneto.benelife.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galneto.newbenelife.MainApplication;
import com.galneto.benelife.socket.communication.SocketCallbackImpl;
import com.galneto.benelife.socket.communication.SocketOperator2;
import com.galneto.benelife.socket.interfaces.IAppMachineManager;
import com.galneto.benelife.socket.interfaces.IAppManager;
import com.galneto.newbenelife.socket.interfaces.ISocketCallback;
import com.galneto.newbenelife.socket.interfaces.ISocketOperator;
import com.galneto.benelife.tools.AppTools;
import com.pelmelio.tools.LKLog;

import java.io.IOException;

public class SocketManager  implements IAppManager, IAppMachineManager {

	private static volatile SocketManager instance;
	private Context mContext;
	private ISocketOperator mSocket = new SocketOperator2();
	private ISocketCallback mSocketCallback;
	private boolean canSocketConnect;
	
	
	public static SocketManager getInstance(){
		return getInstance(null);
	}
	
	/**
	 * Double-checked locking on the volatile instance; the context only matters on the first call
	 * and later calls ignore it, so a first call through getInstance() leaves no callback until
	 * setSocketCallback is used.
	 */
	public static SocketManager getInstance(Context context){
		if(instance == null){
			synchronized (SocketManager.class) {
				if(instance == null){
					instance = new SocketManager(context);
				}
			}
			
		}
		
		return instance;
	}
	
	private SocketManager(Context context){
		setContext(context);
		if(context != null){
			mSocketCallback = new SocketCallbackImpl(context);
			setSocketCallback(mSocketCallback);
		}
		
	}

	public void colseSocket() {

	}

	public void closeMSocket(){
		mSocket.exit();
	}
	
	public void connectSocket() {

		String appid = ((MainApplication)mContext.getApplicationContext()).getAppId();
		// Skips connecting when already connected, when connecting is not allowed, or when the
		// application has no app id.
		if(!isConnected() && canSocketConnect && !AppTools.isEmpty(appid)){
			// On a worker thread start() is called directly; on the main thread it is handed to a
			// new thread so the main thread never runs it.
			if(Looper.myLooper()!=Looper.getMainLooper()){
				mSocket.start("203.0.113.10", 8000);
			}else{
				threadStartConnect(mSocket, "203.0.113.10", 8000);
			}
		}

	}
	
	private void threadStartConnect(final ISocketOperator socket,final String ip,final int port){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				socket.start(ip, port);
			}
		}).start();
	}

	@Override
	public void exit() {
		mSocket.exit();
	}

	@Override
	public void exitMachine() {

	}

	public boolean isCanSocketConnect() {
		return canSocketConnect;
	}

	public boolean isConnected() {
		LKLog.e(" socket isconnected ==> "+(mSocket!=null && mSocket.isConnected()));
		return mSocket != null && mSocket.isConnected();
	}

	@Override
	public boolean isNetworkConnected() {
		if (mContext != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager)  mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isConnected();
			}
		}
		return false;
	}

	@Override
	public boolean sendMachineMessage(String msg) {
		return false;
	}

	@Override
	public boolean sendMachineMessage(byte[] bytes) {
		return false;
	}

	@Override
	public boolean sendMessage(String msg) {
		try {
			System.out.println("发送的String消息=="+msg);
			// getBytes() uses the platform default charset; an IOException is printed and reported
			// as false.
			return mSocket.sendMessage(msg.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean sendMessage(byte[] bytes) {
		try {
			System.out.println("发送的bytes消息=="+new String(bytes));
			return mSocket.sendMessage(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setCanSocketConnect(boolean canSocketConnect) {
		this.canSocketConnect = canSocketConnect;
	}

	/**
	 * A null context is ignored, keeping the previous one; the callback gets the new context too.
	 */
	public void setContext(Context context) {
		if(context != null){
			mContext = context;
			if(mSocketCallback != null){
				mSocketCallback.setContext(context);
			}
		}
	}

	public void setSocketCallback(ISocketCallback socketCallback) {
		if(socketCallback != null){
			mSocketCallback = socketCallback;
			mSocket.setCallback(socketCallback);
		}
	}

}

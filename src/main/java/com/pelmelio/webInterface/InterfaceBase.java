/*
 * Sends one HTTP request with retries and reports the outcome to a listener on the main thread.
 * Perform sets the order: the subclass's BuildParams fills rawReq_ and, for POST, postData_.
 * ExecuteTask sends them by GET or POST, through the preferred APN's proxy on WAP networks, and
 * stores the body and status. On status 200 the body is read into resultCode and description and
 * passed to ParseResult, then UpNotify posts to a main-looper handler that calls onSuccess or
 * onError. These steps share state only through instance fields, so one instance serves one
 * request at a time.
 */
package com.pelmelio.webInterface;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelmelio.custom.view.CustomDialog;
import com.pelmelio.tools.LKLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http接口基类
 */
public abstract class InterfaceBase implements Runnable {
		
	//重试次数及连接/读取超时设置
	protected static final int MAX_RETRY_TIMES = 3;
	protected static final int HTTP_TIME_OUT = 8000;
	protected static final int HTTP_SO_TIME_OUT = 10000;
	
	//标签
	private static final String IN_TAG = "LK INTERFACE <--";
	private static final String OUT_TAG = "LK INTERFACE -->";
	
	//成员

	protected String serviceTag;
	/**
	 * Counts extra attempts after the first, so the default of 3 allows up to four requests.
	 */
	protected int retryTimes_ = MAX_RETRY_TIMES; //最大的重试次数
	protected ArrayList<String> backupDomains_ = new ArrayList<String>();
	
	protected String hostUrl_ = null;
	protected String rawReq_ = null;
	protected String rawRsp_ = null;
	protected String postData_ = null;
	
	protected String cd_ = null;
	protected String ap_ = null;
	protected int si_ = 0;

	protected int httpResultCode_ = 0;
	protected boolean isPostMethod_ = false;
	protected Map<String, String> requestParams_ = null;
	
	protected OnServiceListener onServiceListener;
	
	/**
	 * Starts at -1, the same value as INTERFACE_UNABLE_CONNECT_SERVER, and holds the HTTP status
	 * after each attempt until the JSON flag or the external-interface path replaces it.
	 */
	protected int resultCode = -1;
	/**
	 * Reaches the listener unchanged when no attempt returns status 200.
	 */
	protected String description = "Failed to connect server, please check network setting. Retrying…";
	
	private Context context;
	private String loadingText = "正在加载数据,请稍候..";
	
	protected boolean isExternalInterface = false; //是否是外部接口,外部接口不处理返回的json代码.
	
	/**
	 * Sent as a JSESSIONID cookie on both GET and POST when it is neither null nor empty.
	 */
	protected String requestSessionId;
	
	private CustomDialog dialog;
	
	
	public InterfaceBase(Context context) {
		this.context = context;
	}
	
	public InterfaceBase(Context context, String loadingText){
		this.context = context;
		this.loadingText = loadingText;
	}
	
	
	//回调的接口，通知调用者操作是否成功。
	public interface OnServiceListener {
		
		/**
		 * @param tag  接口类
		 * @param message  描述信息(resultCode=1或11)
		 */
		public void onSuccess(InterfaceBase tag, String message);
		
		public void onError(int resultCode, String message);
		
	}
	
	/**
	 * Bound to the main Looper, so listener callbacks run on the main thread, not on the thread
	 * running Perform, wherever the service was built.
	 */
	private Handler notifyHandler_ = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			// With no listener the message is dropped; otherwise the branch follows resultCode as
			// it stands when the main thread handles the message.
			if (onServiceListener != null) {
				if (isOperationSuccess()) {
					onServiceListener.onSuccess(InterfaceBase.this, getDescription());
				} else {
					onServiceListener.onError(getResultCode(), getDescription());
				}
				
			}
			
		}
		
	};
	
	/**
	 * URL-encodes a query value, as the server decodes it; null stays null.
	 */
	protected String Encode(String value) {
		try {
			return value == null ? null : URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// UTF-8 is a charset every Java platform must support, so this fallback to the raw
			// value is not expected to run.
			return value;
		}
	}
	
	/**
	 * Must set rawReq_, and postData_ when isPostMethod_ is true, because Perform calls it once
	 * before the first ExecuteTask.
	 */
	protected abstract void BuildParams();
	
	/**
	 * responseJSONObject is null for an external interface; otherwise it is the parsed envelope
	 * whose flag and message are already in resultCode and description.
	 */
	protected abstract void ParseResult(String rawJsonResult, JSONObject responseJSONObject);

	/**
	 * Makes one attempt and returns true only for status 200; a fresh client is built on each call
	 * and shut down in the finally block.
	 */
	protected boolean ExecuteTask() {
		
		HttpClient client = null;
		try {
			//建立HttpClient对象  
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
			HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIME_OUT); //请求超时
			HttpConnectionParams.setSoTimeout(httpParams, HTTP_SO_TIME_OUT);		  	//读取超时
			
			client = new DefaultHttpClient(httpParams);
			// rawReq_ is appended as it is, so its values must already be encoded, for example
			// with Encode.
			String url = HostSetting.url(hostUrl_) + rawReq_;
			LKLog.e(OUT_TAG + serviceTag, url);
			
			HttpResponse response = null;
			HttpEntity entity = null;
			Header contentEncoding = null;
			
			boolean isCMWap = ConnectionManager.isNetworkCMWap(context);
			if (isCMWap) {
				// On cmwap or uniwap networks, the preferred APN's proxy host is used on port 80.
				// No preferred APN, or a null or blank proxy, leaves the client unproxied.
				Uri uri = Uri.parse("content://telephony/carriers/preferapn");
				Cursor cur = context.getContentResolver().query(uri, null, null, null, null);
				if (cur != null) {
				    int index = cur.getColumnIndex("proxy");
				    // Only the first row of the preferred APN is read; an empty cursor gives no
				    // proxy.
				    String proxy = cur.moveToNext() ? cur.getString(index) : null;
				    cur.close();
				    if (proxy != null && proxy.trim().length() > 0) {
				    	HttpHost httpPorxy = new HttpHost(proxy, 80);
						client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpPorxy);
				    }
				}
			}
			
			
			HttpUriRequest req = null;
			if (isPostMethod_) {
				Log.d(OUT_TAG + serviceTag, postData_);
				HttpPost httpPost = new HttpPost(url);
				req = httpPost;
				
				if (requestSessionId != null && !"".equals(requestSessionId)) {
					httpPost.addHeader("Cookie", "JSESSIONID="+ requestSessionId);
				}
				
				//用于提交Post数据
				StringEntity se = new StringEntity(postData_, "UTF-8");
				// Marks the body as form data, whose standard format is name=value pairs joined
				// with &.
				se.setContentType("application/x-www-form-urlencoded");
				httpPost.setEntity(se);
			
			} else {
				HttpGet get = new HttpGet(url);
				req = get;
				if (requestSessionId != null && !"".equals(requestSessionId)) {
					// The session id is masked in the log while the real value goes into the
					// header.
					LKLog.e(OUT_TAG + serviceTag, "JSESSIONID=***");
					get.addHeader("Cookie", "JSESSIONID="+ requestSessionId);
				}
				
			}

			
			response = client.execute(req);
			entity = response.getEntity();
			contentEncoding = entity.getContentEncoding();

			if (contentEncoding != null) {
				HeaderElement[] elements = contentEncoding.getElements();
	
				for (int i = 0; i < elements.length; i++) {
					if (elements[i].getName().equalsIgnoreCase("gzip")) {
						// Wrapping the response entity makes EntityUtils below read decompressed
						// bytes, with the original entity as the wrapped source.
						response.setEntity(new GzipDecompressingEntity(entity));
					}
	
				}
	
			}
			
			// The body is read here, inside the try, because the connection manager shutdown in
			// finally would end the stream.
			rawRsp_ = EntityUtils.toString(response.getEntity(), "UTF-8");
			httpResultCode_ = response.getStatusLine().getStatusCode();
			LKLog.e(IN_TAG + serviceTag, httpResultCode_ + " " +rawRsp_);
			
			// Copying the status lets a non-200 reply, e.g. 500, reach the listener as onError
			// with that code, since only 1 and 11 count as success.
			resultCode = httpResultCode_;
			
			return isHttpSuccess();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		
		
		// Reached after a protocol or I/O exception such as a timeout, so Perform counts it as a
		// failed attempt.
		return false;
		
	}
	
	/* 获取最后的错误的描述信息 
	 *返回错误描述字符串
	 * */
	public String GetErrorDescription(int code) {
		switch (code) {
			case InterfaceConst.INTERFACE_UNABLE_CONNECT_SERVER: return "无法连接到服务器";
			case InterfaceConst.INTERFACE_RESULT_HTTP_ERROR:
			case InterfaceConst.INTERFACE_RESULT_HTTP_FAIL:
			// Codes 0 and 2 share the default and return the last stored description; only -1 gets
			// a fixed message.
			default: return description;
		}
	}
	
	public JSONObject ParseResponseJSONObject() throws JSONException {
		
		JSONObject json = new JSONObject(rawRsp_);
		// A missing flag gives -1 and a missing message gives an empty string; a flag that is not
		// a number makes getInt throw.
		resultCode = json.isNull(InterfaceConst.FLAGE_KEY) ? -1 : json.getInt(InterfaceConst.FLAGE_KEY);
		description = json.isNull(InterfaceConst.DESCRIPTION_KEY) ? "" : json.getString(InterfaceConst.DESCRIPTION_KEY);
		
		return json;
		
	}
	
	
	protected void Perform() {
		
		BuildParams();
		
		//多次尝试
		int retryTimes = 0;
		// ExecuteTask runs before the count check, so with retryTimes_ at 3 the loop makes up to
		// four attempts and sleeps 2000 ms after each of the first three failures, at most 6
		// seconds of waiting.
		while (!ExecuteTask() && retryTimes < retryTimes_) {
			retryTimes++;
			
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			Log.w("HTTP Request failed", "---------> retry: " + String.valueOf(retryTimes) + " errCode: " + String.valueOf(httpResultCode_));
			//返回404时不再重试
			if (httpResultCode_ == HttpStatus.SC_NOT_FOUND) break;
		}
		
		// When every attempt fails, parsing is skipped and the listener receives the last stored
		// resultCode and description.
		if (isHttpSuccess()) {
			if (isExternalInterface) {
				// Only a null body is an error here; any non-null text, even an empty one, goes to
				// ParseResult without JSON parsing.
				if (rawRsp_ != null) {
					resultCode = InterfaceConst.INTERFACE_RESULT_HTTP_SUCCESS;
					description = "返回成功";
					ParseResult(rawRsp_, null);
				} else {
					resultCode = InterfaceConst.INTERFACE_RESULT_HTTP_ERROR;
					description = "返回错误";
				}
			} else {
				try {
					// ParseResponseJSONObject runs first and sets resultCode and description
					// before ParseResult sees the object.
					ParseResult(rawRsp_, ParseResponseJSONObject());
				} catch (JSONException e) {
					// A body that is not JSON lands here with resultCode still at 200, so the
					// listener gets onError with code 200.
					e.printStackTrace();
				}
			}
		}
		
		// Runs once per Perform, success or failure, so each call reaches the listener once.
		UpNotify();
	}
	
	
	protected void UpNotify() {
		
		
		if(notifyHandler_ == null){
			throw new NullPointerException("handler is null");
		} 
		
		// The message carries nothing; the handler reads the outcome from this object's fields.
		Message msg = notifyHandler_.obtainMessage();
		notifyHandler_.sendMessage(msg);
		
	}
	
	
	public String getDescription() {
		return description;
	}
	
	public int getResultCode() {
		return resultCode;
	}
	
	/**
	 * @return 表示用Http是否成功连到服务器.
	 */
	public boolean isHttpSuccess() {
		return (httpResultCode_ == HttpStatus.SC_OK);
	}
	
	public boolean isOperationSuccess(){
		// Both 1 and 11 count as success; a bare HTTP status such as 200 does not.
		return (resultCode == InterfaceConst.INTERFACE_RESULT_HTTP_SUCCESS || resultCode == InterfaceConst.INTERFACE_RESULT_HTTP_REPEATED);
	}

	
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException, IllegalStateException {
			// A body that is not valid gzip throws an IOException while it is read, which
			// ExecuteTask counts as a failed attempt.
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}

	}

	
}

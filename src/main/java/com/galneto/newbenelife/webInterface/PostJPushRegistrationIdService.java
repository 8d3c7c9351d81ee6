/*
 * Sends the device's push registration id to a fixed push endpoint as a JSON POST and discards
 * whatever comes back. run builds the body into postData_, then hands it to the overridden
 * Perform, which queues the request on the shared OkHttp client from HttpUtil. The success and
 * failure callbacks both drop the outcome, and no listener is set, so callers never learn whether
 * the id arrived.
 */
package com.galneto.newbenelife.webInterface;

import android.content.Context;

import com.galneto.newbenelife.tools.HttpUtil;
import com.pelmelio.webInterface.HostSetting;
import com.pelmelio.webInterface.InterfaceBase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 提交JPush注册Id
 * 
 */
public class PostJPushRegistrationIdService extends InterfaceBase {
	private final static String TAG = "PostJPushRegistrationId";

	private String registrationId;

	public PostJPushRegistrationIdService(Context context, String registrationId) {
		super(context);
		serviceTag = TAG;
		this.registrationId = registrationId;

		// 设置服务器地址
		hostUrl_ = "http://api.vendor.example:9001/api/push";
	}

	@Override
	protected void BuildParams() {
		// The inherited request fields are reset first, so a second run never carries an earlier
		// body.
		isPostMethod_ = true;
		postData_ = "";
		rawReq_ = "";

		Map<String, String> map = new HashMap<String, String>();
		map.put("registrationId", registrationId);
		map.put("type", "android");
		map.put("from", "wuxianji");
		// The body is a three-key object, e.g.
		// {"registrationId":"abc","type":"android","from":"wuxianji"}; because the map is a
		// HashMap, key order can vary.
		postData_ = new JSONObject(map).toString();
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		// 无返回值
	}

	@Override
	public void run() {
		// Perform here reads postData_ but never builds it, so BuildParams has to run first.
		BuildParams();
		Perform();
	}

	/**
	 * 执行异步请求
	 */
	@Override
	protected void Perform() {
		// 获取OKHttpClient对象
		OkHttpClient client = HttpUtil.getInstance().getOkHttpClient();

		// 若Client为空或Url非法，则不进行任何操作
		if (client == null || hostUrl_ == null || hostUrl_.equals("")) {
			return;
		}

		MediaType JSON = MediaType.parse("application/json;charset=utf-8");
		RequestBody body = RequestBody.create(JSON, postData_);
		Request request = new Request.Builder().url(HostSetting.url(hostUrl_)).post(body).build();

		Call call = client.newCall(request);
		// enqueue returns at once and runs the callback on OkHttp's own threads, so run does not
		// wait for the server.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Closing the response releases its connection back to the client; the body is
				// never read.
				response.close();
			}
		});

	}
}

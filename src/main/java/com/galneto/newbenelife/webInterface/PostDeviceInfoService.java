/*
 * Uploads a device's location and latest sensor readings as a JSON POST to a data endpoint,
 * passing the access token in the URL. run builds the body with BuildParams and then sends it
 * through this class's own Perform, which uses the shared OkHttp client asynchronously and does
 * not read the reply, so ParseResult stays empty and no listener is notified.
 */
package com.galneto.newbenelife.webInterface;

import android.content.Context;
import android.os.Build;

import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.su.CommandData;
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
 * 上传设备位置及检测数据
 */

public class PostDeviceInfoService extends InterfaceBase {
	private static final String TAG = "PostDeviceInfoService";
	private Machine mMachine;
	private CommandData mCommandData;
	private Context mContext;
	private String mAccessToken;

	public PostDeviceInfoService(Context pContext, Machine machine, CommandData commandData, String accessToken) {
		super(pContext);
		this.mContext = pContext;
		this.serviceTag = TAG;

		this.mMachine = machine;
		this.mCommandData = commandData;
		this.mAccessToken = accessToken;

		// A null token becomes an empty access_token value; the token is appended without
		// encoding.
		this.hostUrl_ = "http://data.example:9001/api/data?access_token="+(mAccessToken==null? "" : mAccessToken);
	}

	@Override
	protected void BuildParams() {
		this.isPostMethod_ = true;
        this.postData_ = "";
		this.rawReq_="";

        Map<String, Object> paramsMap = new HashMap<>();
        // Without a Machine no location keys are sent; without CommandData no sensor keys are
        // sent.
        if (mMachine != null) {
            paramsMap.put("key", mMachine.getMachineID12());
            paramsMap.put("country", mMachine.getCountry());
            paramsMap.put("province", mMachine.getProvince());
            String city = mMachine.getLocation();
            if (city != null) {
                // 去掉“市”及其后的部分
                int index = city.indexOf("市");
                // index > 0 keeps a name that starts with that character whole; e.g. "Xa市Yb"
                // becomes "Xa", and a name without it is sent unchanged.
                if (index > 0) {
                    city = city.substring(0, index);
                }
                paramsMap.put("city", city);
            }
            paramsMap.put("district", mMachine.getDistrict());
            paramsMap.put("address", mMachine.getAddress());
            paramsMap.put("mobileType", Build.MODEL);
            paramsMap.put("latitude", mMachine.getLatitude());
            paramsMap.put("longitude", mMachine.getLongitude());
        }
		if (mCommandData != null) {
			paramsMap.put("temperature", mCommandData.getT());
			paramsMap.put("humidity", mCommandData.getShidu());
			String airQualityValue = mCommandData.getAirQualityValue();
			// A null reading is sent as an empty string; otherwise the value must be a decimal
			// integer, e.g. "035" is sent as "35".
			paramsMap.put("pm25", airQualityValue == null ? "" : "" + Integer.parseInt(airQualityValue));
		}

        postData_ = new JSONObject(paramsMap).toString();
	}

	public void run() {
		// BuildParams must run first because this Perform sends postData_ as it stands.
		this.BuildParams();
		this.Perform();
	}

	protected void Perform() {
		OkHttpClient mOkHttpClient = HttpUtil.getInstance().getOkHttpClient();
		// With no client or an empty hostUrl_, nothing is sent and no error is raised.
		if (mOkHttpClient != null && hostUrl_ != null && !hostUrl_.equals("")) {

            /**创建post请求体**/
            String contentType = "application/json;charset=utf-8";
            RequestBody body = RequestBody.create(MediaType.parse(contentType), postData_);

            /*获取请求服务器端的请求对象*/
            Request.Builder builder = new Request.Builder().url(HostSetting.url(hostUrl_))
                    .post(body);
            Request request = builder.build();

			/**然后执行请求**/
			mOkHttpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					response.code();
					// Closing the response releases its connection; the status and body are not
					// used.
					response.close();
				}
			});
		}

	}

	protected void ParseResult(String rawRsp, JSONObject json) {
	}

}

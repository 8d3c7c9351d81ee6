/*
 * Fetches an access token with an empty request and keeps it for getAccessToken. The listener is
 * kept in its own field and called from ParseResult: onSuccess when the reply holds a token,
 * otherwise onError with the base class's resultCode and description.
 */
package com.galneto.newbenelife.webInterface;

import android.content.Context;

import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccessTokenService extends InterfaceBase {

    private static final String TAG = "GetAccessTokenService";

    private OnServiceListener mOnServiceListener;

    private String mAccessToken;

    public GetAccessTokenService(Context pContext, OnServiceListener onServiceListener) {
        super(pContext);

        this.serviceTag = TAG;
        this.mOnServiceListener = onServiceListener;

        this.hostUrl_ = "http://data.example:9001/api/timer/token";
    }

    @Override
    protected void BuildParams() {
        this.rawReq_ = "";
    }

    @Override
    protected void ParseResult(String rawRsp, JSONObject json) {
        // A null rawRsp or a JSONException skips straight to the check below.
        if (rawRsp != null) {
            try {
                JSONObject object = new JSONObject(rawRsp);
                // A missing code counts as 0, so only a reply with code 1000, a data object and a
                // token sets mAccessToken.
                int code = !object.isNull("code") ? object.getInt("code") : 0;
                if (code == 1000 && !object.isNull("data")) {
                    JSONObject dataObject = object.getJSONObject("data");
                    if (!dataObject.isNull("token")) {
                        mAccessToken = dataObject.getString("token");
                        if (mOnServiceListener != null) {
                            mOnServiceListener.onSuccess(this, "");
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
        // A parsed answer without a token reaches the listener as an error.
        if (mAccessToken == null && mOnServiceListener != null) {
            mOnServiceListener.onError(resultCode, getDescription());
        }
    }

    @Override
    public void run() {
        this.Perform();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

}

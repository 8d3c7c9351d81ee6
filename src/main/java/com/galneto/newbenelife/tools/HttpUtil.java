/*
 * Holds one shared OkHttpClient in a singleton created on first use, with double-checked locking
 * on a volatile field.
 */
package com.galneto.newbenelife.tools;

import okhttp3.OkHttpClient;

public class HttpUtil {

    private OkHttpClient mOkHttpClient;

    private volatile static HttpUtil mInstance;

    public static HttpUtil getInstance(){
        return initClient(null);
    }

    public static HttpUtil initClient(OkHttpClient okHttpClient){
        // Only the first call's client is used; later initClient arguments are ignored.
        // getInstance passes null, which gets a default OkHttpClient.
        if (mInstance == null){
            synchronized (HttpUtil.class){
                if (mInstance == null){
                    mInstance = new HttpUtil(okHttpClient);
                }
            }
        }

        return mInstance;
    }

    public HttpUtil(OkHttpClient okHttpClient){
        if (okHttpClient == null){
            mOkHttpClient = new OkHttpClient();
        }else {
            mOkHttpClient = okHttpClient;
        }
    }

    public OkHttpClient getOkHttpClient(){
        return mOkHttpClient;
    }
}

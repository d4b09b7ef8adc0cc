/*
 * Creates the WeChat API object for the app id read from string resources and registers that id at
 * construction, so getApi always returns an already registered instance.
 */
package com.dalvovan.jianguo.wxapi;

import android.content.Context;

import com.dalvovan.jianguo.R;
import com.lt.app.ResHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxHelper {
    private IWXAPI api;

    public WxHelper(Context context) {
        api = WXAPIFactory.createWXAPI(context, ResHelper.getString(R.string.wx_app_id),
                false);

        api.registerApp(ResHelper.getString(R.string.wx_app_id));
    }

    public IWXAPI getApi(){
        return api;
    }


}

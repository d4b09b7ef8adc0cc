/*
 * On any broadcast it receives, creates a WXAPI with no app id and then registers the app with the
 * SDK under the id read from the wx_app_id string resource.
 */
package com.dalvovan.jianguo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvovan.jianguo.R;
import com.lt.app.ResHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
        wxapi.registerApp(ResHelper.getString(R.string.wx_app_id));
    }
}

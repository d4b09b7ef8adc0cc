/*
 * Placeholder screen: it inflates its binding, does no setup, and answers request replies (codes
 * above 10000) only by toasting bad_request when the formatted RequestInfo is null.
 */
package com.dalvovan.jianguo.ui;

import android.os.Message;
import android.view.View;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ActEmptyBinding;
import com.xy.vpnsdk.bean.RequestInfo;

public class ActEmpty extends BaseActivityMy {

    ActEmptyBinding  binding;

    @Override
    protected View getLayoutView() {
        binding=ActEmptyBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void init() {

    }

    @Override
    protected void receiveMessage(Message msg) {
        if(msg.what > 10000){
            final RequestInfo info =(RequestInfo) msg.obj;
            if(info==null){
                showToast(R.string.bad_request);
                return;
            }
        }
    }


}

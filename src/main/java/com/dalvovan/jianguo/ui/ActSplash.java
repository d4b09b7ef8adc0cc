/*
 * Splash screen. When settings ask for a loading screen, it pushes the main view down by a quarter
 * of the screen height and opens the index screen after a 2 s delay. Otherwise it opens the index
 * at once. Either way the splash finishes itself, so Back does not return to it.
 */
package com.dalvovan.jianguo.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalvovan.jianguo.databinding.ActSplashBinding;
import com.dalvovan.jianguo.ui.index.ActIndex;
import com.lt.phone.ScreenHelper;
import com.lt.view.ViewHelper;
import com.xy.vpnsdk.xySetting;

public class ActSplash extends BaseActivityMy {
    private ActSplashBinding binding;
    /**
     * Created with the activity, so it uses the main thread's looper; runnable is posted to it in
     * init and removed from it in onDestroy.
     */
    private final Handler handler = new Handler();

    @Override
    protected View getLayoutView() {
        binding = ActSplashBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void init() {
        if (xySetting.Instance().isShowLoading()) {
            ViewHelper.Instance().setMargins(binding.viewMain, 0, ScreenHelper.getScreenHeight() / 4, 0, 0);
            //延时2s
            handler.postDelayed(runnable, 2000);
        } else {
            startAct(ActIndex.class);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving during the delay opens no index afterwards.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void receiveMessage(Message msg) {

    }

    @Override
    protected boolean isStatusBarEnabled() {
        // Turns on the immersive status bar, which BaseActivityMy.initImmersion checks.
        return true;
    }

    Runnable runnable = () -> {
        startAct(ActIndex.class);
        finish();
    };
}

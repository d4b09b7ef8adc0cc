/*
 * Base for screens: it builds the content view from getLayoutView and then runs initView and init,
 * and routes messages through a weakly referenced Handler to the subclass's receiveMessage. It
 * also tracks whether the screen is in the foreground and pins font scale to 1. It adds toasts,
 * logging and keyboard hiding, plus a callback form of startActivityForResult that keeps one
 * pending callback keyed by a random request code.
 */
package com.lt.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lt.app.ResHelper;
import com.lt.common.LogUtils;
import com.lt.listener.DataServiceListener;
import com.lt.system.ToastFactory;

import java.lang.ref.WeakReference;
import java.util.Random;

public abstract class BaseActivity extends AppCompatActivity implements DataServiceListener {
    /**
     * Simple name of the concrete subclass at runtime, used as the tag by log().
     */
    protected final String TAG = this.getClass().getSimpleName();
    private ToastFactory mToastFactory;
    /**
     * True between onResume and onPause; it is set before the super calls.
     */
    public boolean isShowIng = false;

    protected abstract void receiveMessage(Message msg);

    /**
     * Sits between the handler and subclasses, so an override can act on messages before
     * receiveMessage.
     */
    protected void handleMessage(Message msg) {
        receiveMessage(msg);
    }

    /**
     * Messages posted here are handled later on the handler's looper, which passes them to
     * handleMessage and then receiveMessage.
     */
    @Override
    public void sendMessage(Message message) {
        if (_handler != null) {
            _handler.sendMessage(message);
        }
    }

    protected abstract void initView();

    protected abstract View getLayoutView();

    protected abstract void init();

    protected final int Msg_Base = 10000;
    /**
     * The handler is created during field initialization, so it binds to the looper of the thread
     * constructing the activity.
     */
    protected Handler _handler = new MyHandler(this);

    protected Intent mIntent;

    public interface OnActivityCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    /**
     * Request code of the one outstanding callback-based launch.
     */
    private int mActivityRequestCode;

    private BaseActivity.OnActivityCallback mActivityCallback;

    public BaseActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        // A null layout view skips setContentView, initView and init entirely; initView runs
        // before init so that init can use the views.
        View mainView = getLayoutView();
        if (mainView != null) {
            setContentView(mainView);
            initView();
            init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        isShowIng = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isShowIng = false;
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces getIntent() so later reads see the newest intent instead of the one that first
        // launched the activity.
        this.setIntent(intent);
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            // Forces font scale back to 1 on every call so text sizes ignore the system font size
            // setting; for example, a scale of 1.3 is reset before the resources are returned.
            if (config != null && config.fontScale != 1) //非默认值
            {
                config.fontScale = 1;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * An Integer is treated as a string resource id and resolved. Anything else, including null,
     * goes through String.valueOf, so null shows as "null". The toast factory is created on first
     * use and reused.
     */
    public void showToast(Object strOrId) {
        if (mToastFactory == null) {
            mToastFactory = new ToastFactory(this);
        }
        String msg = "";
        if (strOrId instanceof Integer) {
            msg = ResHelper.getString((int) strOrId);
        } else {
            msg = String.valueOf(strOrId);
        }
        mToastFactory.show(msg);
    }

    public void log(String msg) {
        LogUtils.e(TAG, msg);
    }

    private static class MyHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a destroyed activity alive; if it was
         * collected, the message is dropped.
         */
        WeakReference<BaseActivity> mActivity;

        MyHandler(BaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity != null || msg == null) {
                BaseActivity activity = mActivity.get();

                if (activity != null) {
                    activity.handleMessage(msg);
                }
            }

        }
    }

    public ViewGroup getContentView() {
        return (ViewGroup) this.findViewById(android.R.id.content);
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    protected void hideSoftKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void startActivityForResult(final Class<? extends Activity> clazz, BaseActivity.OnActivityCallback callback) {
        this.startActivityForResult(new Intent(this, clazz), null, callback);
    }

    public void startActivityForResult(Intent intent, BaseActivity.OnActivityCallback callback) {
        this.startActivityForResult(intent, null, callback);
    }

    /**
     * Only one launch may be pending: while a callback is stored, further calls are ignored and
     * launch nothing. The request code is drawn from 0 to 65535, so it fits in 16 bits.
     */
    public void startActivityForResult(Intent intent, Bundle bundle, BaseActivity.OnActivityCallback callback) {
        if (mActivityCallback == null) {
            mActivityCallback = callback;

            mActivityRequestCode = new Random().nextInt((int) Math.pow(2, 16));

            startActivityForResult(intent, mActivityRequestCode, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result matches only when a callback is stored and the request code is the same. The
        // callback is cleared after one use so a new launch can start; other results get the
        // default handling.
        if (mActivityCallback != null && mActivityRequestCode == requestCode) {
            mActivityCallback.onActivityResult(resultCode, data);
            mActivityCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Builds an about screen: a version line, a contact number that starts a phone call when tapped,
 * and three rows that open web pages. The page addresses are built from the configured server
 * host, and every row click goes through clickView, which picks the page by view ID.
 */
package com.dalvovan.jianguo.ui.info;

import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ActAboutBinding;
import com.dalvovan.jianguo.ui.ActWebView;
import com.dalvovan.jianguo.ui.BaseActivityMy;
import com.lt.app.AppHelper;
import com.lt.app.ResHelper;
import com.lt.bean.RequestResult;
import com.lt.system.SystemHelper;
import com.xy.vpnsdk.xySetting;

public class ActAbout extends BaseActivityMy {

    ActAboutBinding binding;

    private final String contact_num = "13800000000";
    /**
     * Read once, when the activity object is constructed. String.replace swaps each occurrence of
     * "user" in the host for "www", and the three page addresses below are appended to that
     * result.
     */
    String url = xySetting.Instance().getServer().Host.replace("user", "www");
    String official_web = url + "/user/index.html";
    String user_protocol =  url + "/wap/protocol.html";
    String url_user_privacy =  url + "/wap/privacy-protocol.html";

    public ActAbout() {
    }

    @Override
    protected void receiveMessage(Message msg) {
        // Only replies with IDs above 10000 are handled, and only a null result reacts, with a
        // bad-request toast. A non-null reply is ignored.
        if (msg.what > 10000) {
            RequestResult result = (RequestResult) msg.obj;
            if (result == null) {
                showToast(R.string.bad_request);
            }
        }
    }

    @Override
    protected View getLayoutView() {
        binding = ActAboutBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void init() {
        getTopBarHelper().setTitle(R.string.about_us);
        String content = ResHelper.getString(R.string.version_info, AppHelper.Instance().getAppVersionName(), "2020101611");
        binding.tvVersion.setText(content);

        SpannableString sp = new SpannableString(contact_num);
        // The span covers the whole number, from index 0 to its length, so tapping any digit
        // starts the call. updateDrawState paints the number blue and underlined.
        sp.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                SystemHelper.Instance().callTel(contact_num);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResHelper.Instance().getColor(R.color.font_blue));
                ds.setUnderlineText(true);
            }
        }, 0, contact_num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Highlight colour 0 is fully transparent, so a tap leaves no highlight behind.
        // LinkMovementMethod is what lets the span receive clicks at all.
        binding.tvPhone.setHighlightColor(0);
        binding.tvPhone.setText(sp);
        binding.tvPhone.setMovementMethod(LinkMovementMethod.getInstance());

        binding.viewUserAgreement.setOnClickListener(this::clickView);
        binding.viewOfficialWeb.setOnClickListener(this::clickView);
        binding.viewUserPrivate.setOnClickListener(this::clickView);
    }

    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.view_user_private:
                ActWebView.startAct(this, null, url_user_privacy);
                break;
            case R.id.view_user_agreement:
                ActWebView.startAct(this, null, user_protocol);
                break;
            case R.id.view_official_web:
                SystemHelper.Instance().openWebView(this, official_web);
                break;
            // Any other view ID shows the please-expect message instead of opening a page.
            default:
                showMsg(R.string.please_expect);
                break;
        }
    }
}

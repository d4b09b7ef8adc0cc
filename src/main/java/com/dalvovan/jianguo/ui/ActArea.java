/*
 * Lets the user pick a connect mode (dynamic or static IP) and a province and city for it. Each
 * mode change styles the two tabs and fetches that mode's area list through the base class's
 * httpRequest. The reply comes back through receiveMessage and handleArea, which fill the province
 * adapter. Checking a province fills the city adapter, and clicking a city marks it there.
 * Confirming requires a selected city, saves only the connect mode to the SDK, and closes the
 * screen.
 */
package com.dalvovan.jianguo.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.adapter.AdapterArea;
import com.dalvovan.jianguo.adapter.AdapterCity;
import com.dalvovan.jianguo.adapter.AdapterProvince;
import com.dalvovan.jianguo.databinding.ActAreaBinding;
import com.lt.app.ResHelper;
import com.lt.common.ListUtils;
import com.lt.common.StringUtils;
import com.lt.phone.ScreenHelper;
import com.lt.view.ViewHelper;
import com.xy.vpnsdk.bean.AreaInfo;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.l.OnItemCheckedListener;
import com.xy.vpnsdk.util.JsonHelper;
import com.xy.vpnsdk.xyOpenSdk;
import com.xy.vpnsdk.xySetting;

import java.util.ArrayList;
import java.util.List;

public class ActArea extends BaseActivityMy {

    private AdapterProvince mAdapterP;
    private AdapterCity mAdapterC;
    ActAreaBinding binding;
    private String mProvince;
    private String mCity;
    private int mVpnType;
    /**
     * Request code passed to getArea; it is above 10000, so BaseActivityMy.handleMessage formats
     * the reply into a RequestInfo before it arrives here.
     */
    private final int msg_area = 10001;

    @Override
    protected void receiveMessage(Message msg) {
        // Only codes above 10000 carry a RequestInfo in msg.obj; a null one shows a bad-request
        // toast instead of being handled.
        if (msg.what > 10000) {
            final RequestInfo info = (RequestInfo) msg.obj;
            if (info == null) {
                showToast(R.string.bad_request);
            } else {
                if (msg.what == msg_area) {
                    handleArea(info);
                }
            }
        }
    }

    @Override
    protected View getLayoutView() {
        binding = ActAreaBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void onResume() {
        // Read on every resume so the label tracks the saved area; an empty area shows "--".
        String area = xySetting.Instance().getArea();
        if (StringUtils.isEmpty(area)) {
            binding.tvLocation.setText(ResHelper.getString(R.string.choose_location, "--"));
        } else {
            binding.tvLocation.setText(ResHelper.getString(R.string.choose_location, area));
        }
        super.onResume();
    }

    @Override
    protected void init() {
        getTopBarHelper().setTitle(R.string.area_select);
        mProvince = xySetting.Instance().getAreaProvince();
        mCity = xySetting.Instance().getAreaCity();
        // Both lists get a zero cache hint and a transparent divider of zero height.
        binding.lvP.setCacheColorHint(0);
        binding.lvP.setDivider(new ColorDrawable(ResHelper.Instance().getColor(R.color.Transparent)));
        binding.lvP.setDividerHeight(ScreenHelper.Instance().dip2px(0f));
        binding.lvC.setCacheColorHint(0);
        binding.lvC.setDivider(new ColorDrawable(ResHelper.Instance().getColor(R.color.Transparent)));
        binding.lvC.setDividerHeight(ScreenHelper.Instance().dip2px(0f));
        // Checking a province calls itemCheckedListenerP, which loads that province's cities into
        // mAdapterC.
        mAdapterP = new AdapterProvince(itemCheckedListenerP);
        mAdapterC = new AdapterCity();
        binding.lvP.setAdapter(mAdapterP);
        binding.lvC.setAdapter(mAdapterC);
        binding.lvC.setOnItemClickListener(itemClickListenerC);
        binding.tvSure.setOnClickListener(this::clickView);
        binding.tvIpDynamic.setOnClickListener(this::clickView);
        binding.tvIpStatic.setOnClickListener(this::clickView);
        // Starts from the SDK's current mode; updateCheck styles the tabs and also makes the first
        // area request.
        mVpnType = xyOpenSdk.getInstance().getConnectMode();
        updateCheck();
    }

    private void clickView(View view) {
        int id = view.getId();
        if (id == R.id.tv_ip_dynamic) {
            // The dynamic tab takes the SDK's default mode rather than a fixed number.
            mVpnType = xyOpenSdk.getInstance().getDefaultVpnMode();
            updateCheck();
        } else if (id == R.id.tv_ip_static) {
            // Static mode is 32, the value updateCheck tests for.
            mVpnType = 32;
            updateCheck();
        } else if (id == R.id.tv_sure) {
            // A city must be chosen in mAdapterC; otherwise a tip dialog shows and the mode is not
            // saved.
            if (mAdapterC.getSelect() == null) {
                showDialogTips(R.string.no_area_selected);
                return;
            }
            xyOpenSdk.getInstance().setConnectMode(mVpnType);
            finish();
        }
    }

    private void requestArea(int vpnType) {
        // The progress dialog stays up until handleArea calls closeAllDialog, whether the reply
        // succeeded or not.
        showProgressDialog();
        getRequest().getArea(msg_area, vpnType);
    }

    private void handleArea(RequestInfo info) {
        closeAllDialog();
        if (info.isOk()) {
            // info.data is parsed as a JSON array of AreaInfo; a null or empty list shows
            // error_data and leaves the adapter as it was.
            List<AreaInfo> data = JsonHelper.parseArray(info.data, AreaInfo.class);
            if (ListUtils.isEmpty(data)) {
                showMsg(R.string.error_data);
                return;
            }
            // A synthetic "全国随机" entry, whose only city has the same name, is put first. For
            // example, 3 provinces from the server give the adapter 4 entries, with the random
            // choice at index 0.
            List<AreaInfo> allAreas = new ArrayList<>();
            AreaInfo area = new AreaInfo();
            area.province = "全国随机";
            area.citys = new String[1];
            area.citys[0] = "全国随机";
            allAreas.add(area);
            allAreas.addAll(data);
            mAdapterP.setData(allAreas);
        } else {
            showMsg(info.getErrorMsg());
        }
    }

    private void updateCheck() {
        // 32 is the static IP connect mode
        if (mVpnType == 32) {
            setTvCheck(binding.tvIpStatic);
            setTvUnCheck(binding.tvIpDynamic);
        } else {
            setTvCheck(binding.tvIpDynamic);
            setTvUnCheck(binding.tvIpStatic);
        }
        // Every call reissues the area request for the current mode, so switching tabs reloads the
        // lists.
        requestArea(mVpnType);
    }

    /**
     * The checked tab is disabled, so tapping the tab already chosen neither restyles it nor
     * refetches.
     */
    private void setTvCheck(TextView textView) {
        ViewHelper.setTextSize(textView, R.dimen.font_big);
        textView.getPaint().setFakeBoldText(true);
        textView.setTextColor(ResHelper.Instance().getColor(R.color.blue_1));
        textView.setEnabled(false);
    }

    /**
     * The other tab is re-enabled so the user can switch back.
     */
    private void setTvUnCheck(TextView textView) {
        ViewHelper.setTextSize(textView, R.dimen.font_normal);
        textView.getPaint().setFakeBoldText(false);
        textView.setTextColor(ResHelper.Instance().getColor(R.color.font_grey));
        textView.setEnabled(true);
    }

    //省增加点击事件
    private OnItemCheckedListener itemCheckedListenerP = new OnItemCheckedListener() {

        public void onChecked(int position) {
            // position indexes the province adapter; a null entry leaves the city list unchanged.
            final AreaInfo data = mAdapterP.getData(position);
            if (data != null) {
                mAdapterC.setData(data);
            }
        }
    };

    //市点击事件
    private AdapterView.OnItemClickListener itemClickListenerC = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(
                AdapterView<?> adapter,
                View view,
                int position,
                long id) {
            // Empty city strings are ignored; Choice marks the city in the adapter, and getSelect
            // later reports it when the user confirms.
            String s = mAdapterC.getData(position);
            if (!StringUtils.isEmpty(s)) {
                mAdapterC.Choice(s);
            }

        }
    };

    /**
     * Stores the province and city reported by an AdapterArea selection in mProvince and mCity.
     */
    private  AdapterArea.onAreaSelect listener = new AdapterArea.onAreaSelect() {
        @Override
        public void areaChange(String p, String c) {
            mProvince = p;
            mCity = c;
        }
    };

}

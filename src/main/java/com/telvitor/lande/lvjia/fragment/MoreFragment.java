/*
 * Shows a menu of rows. Each row gets ViewUtil's touch effect and shares this fragment as its
 * click listener. onClick matches the view id and opens the user info screen, the ZXing scan
 * activity used for device binding, the emergency rescue screen or settings, or opens a web page
 * for help or messages through WebRootActivity.
 */
package com.telvitor.lande.lvjia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.zxing.client.android.CaptureActivity;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.ui.ArsActivity;
import com.telvitor.lande.lvjia.ui.SettingActivity;
import com.telvitor.lande.lvjia.ui.UserInfoActivity;
import com.telvitor.lande.lvjia.ui.WebRootActivity;
import com.telvitor.lande.lvjia.utils.ViewUtil;

public class MoreFragment extends Fragment implements View.OnClickListener {

    /**
     * Row containers from the layout, found in initView; all seven get the same click listener and
     * touch effect.
     */
    private LinearLayout lay_user, lay_product, lay_help, lay_navigation, lay_ars, lay_setting, lay_info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lay_user = (LinearLayout) view.findViewById(R.id.more_llay_user);
        lay_product = (LinearLayout) view.findViewById(R.id.more_llay_product);
        lay_help = (LinearLayout) view.findViewById(R.id.more_llay_help);
        lay_ars = (LinearLayout) view.findViewById(R.id.more_llay_ars);
        lay_setting = (LinearLayout) view.findViewById(R.id.more_llay_setting);
        lay_navigation = (LinearLayout) view.findViewById(R.id.more_llay_navigation);
        lay_info = (LinearLayout) view.findViewById(R.id.more_llay_info);

        lay_user.setOnClickListener(this);
        lay_product.setOnClickListener(this);
        lay_help.setOnClickListener(this);
        lay_ars.setOnClickListener(this);
        lay_setting.setOnClickListener(this);
        lay_navigation.setOnClickListener(this);
        lay_info.setOnClickListener(this);

        initTouchedEffect();
    }

    private void initTouchedEffect() {
        // Applies the touch-feedback effect to all seven rows in one call.
        ViewUtil.touchChangeView(lay_product, lay_user, lay_help, lay_ars, lay_setting, lay_navigation, lay_info);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by layout id, so a row acts only if its id matches one of these cases.
        switch (v.getId()) {
            case R.id.more_llay_user: { //个人中心
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            }
            case R.id.more_llay_product: {//设备绑定
                // Device binding opens the ZXing barcode capture activity.
                startActivity(new Intent(getActivity(), CaptureActivity.class));
                break;
            }
            case R.id.more_llay_help: {//帮助中心
                // Help and messages open as web pages in WebRootActivity through its static
                // starter, not as native screens.
                WebRootActivity.startActivity(getActivity(), "http://www.company.example/comcontent_detail3/&FrontComContent_list01-1366424679612ContId=1&comContentId=1.html");
                break;
            }
            case R.id.more_llay_ars: { //紧急救援
                startActivity(new Intent(getActivity(), ArsActivity.class));
                break;
            }
            case R.id.more_llay_setting: { //系统设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            }
            case R.id.more_llay_info: { //消息
                WebRootActivity.startActivity(getActivity(), "http://www.company.example/news_list.html");
                break;
            }
        }
    }
}

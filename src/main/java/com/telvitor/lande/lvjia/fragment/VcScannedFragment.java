/*
 * Shows the result of a vehicle condition examination. The status passed to newInstance is stored
 * in the arguments bundle and read back in onCreate. initView then uses it to pick a car image, a
 * status text with its colour, and a detail text. Three buttons route through onClick: one opens
 * the dialer with the customer service number, one shows a placeholder toast, and one asks
 * VcBaseFragment to scroll its pager back to page 0. Because the status lives in the arguments, a
 * fragment re-created by the system renders the same result.
 */
package com.telvitor.lande.lvjia.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.constants.Constants;
import com.telvitor.lande.lvjia.utils.ToastUtil;

/**
 * 车况评估分析Fragment
 */
public class VcScannedFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = VcScannedFragment.class.getSimpleName();

    private Button mBtnContactCustomerService, mBtnFindRepireStation, mBtnExamineAgain;
    private ImageView mIvCar;
    private TextView mTvStatus;
    private TextView mTvStatusDetail;

    /* Data */
    private static final String LAST_STATUS = "last_status";
    private int mLastStatus;

    /**
     * Public so the system can re-create this fragment; newInstance supplies the LAST_STATUS
     * argument, and the re-created fragment gets the saved arguments back.
     */
    public VcScannedFragment() {
    }

    /**
     * Putting the status in the arguments rather than a field lets it survive re-creation.
     * onCreate relies on these arguments being set, so instances should be created here.
     */
    public static Fragment newInstance(int pStatus) {
        VcScannedFragment vcScannedFragment = new VcScannedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(LAST_STATUS, pStatus);
        vcScannedFragment.setArguments(bundle);
        return vcScannedFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle without LAST_STATUS yields 0 from getInt, which renders as healthy.
        mLastStatus = this.getArguments().getInt(LAST_STATUS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vc_scanned, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView(View pView) {
        mBtnContactCustomerService = (Button) pView.findViewById(R.id.btn_vc_scanned_contact_customer_service);
        mBtnFindRepireStation = (Button) pView.findViewById(R.id.btn_vc_scanned_find_repire_station);
        mBtnExamineAgain = (Button) pView.findViewById(R.id.btn_vc_scanned_examine_again);
        mBtnContactCustomerService.setOnClickListener(this);
        mBtnFindRepireStation.setOnClickListener(this);
        mBtnExamineAgain.setOnClickListener(this);

        mIvCar = (ImageView) pView.findViewById(R.id.img_vc_car);
        mTvStatus = (TextView) pView.findViewById(R.id.tv_vc_status);
        mTvStatusDetail = (TextView) pView.findViewById(R.id.tv_vc_status_detail);
        setStatusToView(mIvCar, mTvStatus, mTvStatusDetail);
    }

    private void setStatusToView(ImageView ivCar, TextView tvStatus, TextView tvStatusDetail) {

        // 0 is healthy, 1 an error and 2 no information. Both non-zero cases share the error image
        // and red status text and differ only in wording. Any other value matches no case, which
        // leaves the layout's default image and texts.
        switch (mLastStatus) {
            case 0:
                ivCar.setBackgroundResource(R.drawable.img_vc_car_bg);
                tvStatus.setText(R.string.vc_health);
                tvStatus.setTextColor(getCol(R.color.vc_car_ring_bg));
                tvStatusDetail.setText(R.string.vc_health_fine);
                break;
            case 1:
                ivCar.setBackgroundResource(R.drawable.img_vc_car_bg_error);
                tvStatus.setText(R.string.vc_error);
                tvStatus.setTextColor(getCol(R.color.red));
                tvStatusDetail.setText(R.string.vc_health_error);
                break;
            case 2:
                ivCar.setBackgroundResource(R.drawable.img_vc_car_bg_error);
                tvStatus.setText(R.string.vc_no_info);
                tvStatus.setTextColor(getCol(R.color.red));
                tvStatusDetail.setText(R.string.vc_exmine_error);
                break;
        }

    }

    /**
     * Resolves a colour resource to a ColorStateList through the hosting activity, so it can only
     * be called while the fragment is attached.
     */
    private ColorStateList getCol(int colorResId) {
        return getActivity().getResources().getColorStateList(colorResId);
    }

    @Override
    public void onClick(View pV) {
        switch (pV.getId()) {
            case R.id.btn_vc_scanned_contact_customer_service:
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(Constants.CUSTOMER_SERVICE_PHONE_NUMBER));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.btn_vc_scanned_find_repire_station:
                ToastUtil.show(getActivity(), "建设中…");
                break;
            case R.id.btn_vc_scanned_examine_again:
                /* 再次评估 */
                VcBaseFragment.setCurrentFragment(0);
                break;
        }
    }
}

/*
 * Shows a product details screen. onCreate binds eleven product text views and two controls. The
 * scan button opens the ZXing CaptureActivity for a result tagged with REQUEST_QR_CODE, and the
 * back control closes the screen.
 */
package com.telvitor.lande.lvjia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.telvitor.lande.lvjia.R;

public class ProductInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Passed with the scan launch and handed back to onActivityResult as requestCode, which tells
	 * this request apart from others.
	 */
	private final int REQUEST_QR_CODE = 3;
	private TextView mVINNo;
	private TextView mName;
	private TextView mModel;
	private TextView mConfiguration;
	private TextView mBarCode;
	private TextView mVIN;
	private TextView mMachineNo;
	private TextView mProducedDate;
	private TextView mVoltage;
	private TextView mWheelDiameter;
	private TextView mPolesNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		initView();
	}
		
	private void initView() {
		mVINNo = (TextView) findViewById(R.id.txt_vin_no);
		mName = (TextView) findViewById(R.id.txt_name);
		mModel = (TextView) findViewById(R.id.txt_model);
		mConfiguration = (TextView) findViewById(R.id.txt_configuration);
		mBarCode = (TextView) findViewById(R.id.txt_bar_code);
		mVIN = (TextView) findViewById(R.id.txt_vin);
		mMachineNo = (TextView) findViewById(R.id.txt_machine_no);
		mProducedDate = (TextView) findViewById(R.id.txt_date_of_production);
		mVoltage = (TextView) findViewById(R.id.txt_voltage);
		mWheelDiameter = (TextView) findViewById(R.id.txt_wheel_diameter);
		mPolesNumber = (TextView) findViewById(R.id.txt_number_of_poles);
		Button btnScanBarCode = (Button) findViewById(R.id.btn_scan_bar_code);
		btnScanBarCode.setOnClickListener(this);
		ImageView imgBack = (ImageView) findViewById(R.id.back);
		imgBack.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {		
		// Any view id other than the scan button and back falls through the switch with no effect.
		switch (v.getId()) {
		case R.id.btn_scan_bar_code:
			Intent i = new Intent(this, CaptureActivity.class);
	    	startActivityForResult(i,REQUEST_QR_CODE);
			break;
		case R.id.back:
			finish();
			break;
		}		
	}
}

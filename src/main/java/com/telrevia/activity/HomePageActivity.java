/*
 * Home screen of a point-of-sale app: a full-screen grid of image buttons, each opening another
 * screen or a data-sync dialog. onCreate runs initView, initData and initParams in that order,
 * because the click listeners attached in initData need the views found in initView. On machine
 * type 3 it binds a pay service, and once connected it copies that service's hardware handle into
 * a static field on LakalaApplication; onDestroy unbinds it. Pressing back shows a dialog that
 * either exits the app after recording the exit time or opens the cash-check screen.
 */
package com.telrevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.lakala_pos.R;
import com.telrevia.application.LakalaApplication;
import com.telrevia.base.BaseInit;
import com.telrevia.base.IDialogListener;
import com.telrevia.bean.IDialogEvent;
import com.telrevia.bean.SysDataEnum;
import com.telrevia.dialog.LoadingDialog;
import com.telrevia.dialog.ShiftDialog;
import com.telrevia.dialog.SynDataDialog;
import com.telrevia.utils.DateUtils;
import com.telrevia.utils.SharedPreferencesUtil;
import com.telrevia.view.ICallback;

import sunmi.payservicelib.SunmiPayService;

//首页
public class HomePageActivity extends Activity implements BaseInit {
	/**
	 * Set to this activity in onCreate, then used as the Intent source in the click listeners and
	 * as the exit dialog's context.
	 */
	private Context mContext;
	private ImageView iv_buiness;
	private ImageView iv_member;
	private ImageView iv_stock;
	private ImageView iv_cashcheck;
	private ImageView iv_datachange;
	private ImageView iv_deal;
	private ImageView iv_setting;
	private ImageView iv_addgoods;
	
	LoadingDialog mLoadingDialog;
	
	
	/**
	 * Stays null unless initParams sees machine type 3, which is why onDestroy checks for null
	 * before unbinding.
	 */
	private SunmiPayService sunmiPayService;
	/**
	 * The disconnect callback does nothing, so the static hardware handle is left as it was.
	 */
	private SunmiPayService.ConnCallback connCallback = new SunmiPayService.ConnCallback() {

        @Override
        public void onServiceConnected() {
            // Publishes the hardware handle application-wide so code outside this activity can
            // reach it once binding completes.
            LakalaApplication.mHardwareOpt = sunmiPayService.mHardwareOpt;
        }

        @Override
        public void onServiceDisconnected() {
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.home_page);
		mContext = this;
		// Views must be looked up before initData attaches listeners to them, or those calls would
		// fail with null views.
		initView();
		initData();
		initParams();
		initVersion();
	}

	@Override
	public void initView() {
		iv_buiness = (ImageView) findViewById(R.id.iv_business);
		iv_member = (ImageView) findViewById(R.id.iv_member);
		iv_stock = (ImageView) findViewById(R.id.iv_stock);
		iv_deal = (ImageView) findViewById(R.id.iv_deal);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_datachange = (ImageView) findViewById(R.id.iv_datachange);
		iv_cashcheck = (ImageView) findViewById(R.id.iv_cashcheck);
		iv_addgoods = (ImageView) findViewById(R.id.iv_addgoods);
	}

	@Override
	public void initData() {
		iv_addgoods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddGoodsActivity.class);
				startActivity(intent);
			}
		});
		
		iv_buiness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(HomePageActivity.this,BusinessActivity.class);
				startActivity(intent);
			}
		});

		iv_member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomePageActivity.this, MemberActivity.class));
			}
		});

		iv_cashcheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,CashCheckActivity.class);
				// Passes "click" as params, while the back-press path passes "home", so the target
				// screen can tell which route opened it.
				intent.putExtra("params", "click");
				startActivity(intent);
			}
		});

		iv_stock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomePageActivity.this, StockActivity.class));
			}
		});

		iv_deal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomePageActivity.this, DealActivity.class));
			}
		});

		iv_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomePageActivity.this, SettingActivity.class));
			}
		});

		iv_datachange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every callback is empty, so this screen ignores the sync dialog's progress and
				// result.
				new SynDataDialog(HomePageActivity.this, new ICallback(){

					@Override
					public void onProcess(SysDataEnum type, Object... objs) {
					}

					@Override
					public void onEnd(Object... objs) {
					}

					@Override
					public void onCallback(Object... objs) {
					}}).show();
			}
		});
	}

	@Override
	public void initParams() {
		// Other machine types never bind the pay service and leave sunmiPayService null.
		if (LakalaApplication.getMachType() == 3) {//sunmi
			connectPayService();
		}
	}
	
	public void initVersion(){
	}
	
	private void connectPayService() {
		sunmiPayService = SunmiPayService.getInstance();
		// Binds with the application context; onDestroy unbinds with that same context.
		sunmiPayService.connectPayService(getApplicationContext(), connCallback);
    }
	
	@Override
    public void onBackPressed() {
		// Asks whether to do a cash reconciliation before exiting. Confirming exits without one,
		// and cancelling opens the cash-check screen.
		new ShiftDialog(mContext,"退出提示","退出系统前，是否进行收银对账？",new IDialogListener(){

			@SuppressLint("NewApi")
			@Override
			public void onSelect(Context ctx, IDialogEvent event, Object... params) {
				if(IDialogEvent.SURE == event){
					// Stores the exit time under EXITTIME as text in yyyy-MM-dd HH:mm:ss form
					// before anything is closed.
					String Exit_Time = DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss");
					SharedPreferencesUtil.putString("EXITTIME", Exit_Time);
					// finishAffinity closes this activity and every activity below it in the task,
					// so the whole app closes rather than only the home screen.
					finishAffinity();
					finish();
				}
				if(IDialogEvent.CANCEL == event){
					Intent intent = new Intent(mContext,CashCheckActivity.class);
					intent.putExtra("params", "home");
					startActivity(intent);
				}
			}
			
		}).show();
		
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (sunmiPayService != null) {
        	sunmiPayService.unbindPayService(getApplicationContext());
        }
    }

}

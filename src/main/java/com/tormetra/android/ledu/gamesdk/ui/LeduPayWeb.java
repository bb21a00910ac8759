/*
 * Hosts the payment web page in a WebView, carries out the Alipay and WeChat payments that page
 * asks for, and then loads a server result page that reflects the outcome. Alipay runs on a worker
 * thread and hands its raw result to mHandler on the activity's thread; WeChat outcomes arrive
 * through the OnWXPayStatusListener registered in onCreate. Both paths record a status string with
 * LeduCommplatform.setPayStatus and build the result URL from getData plus the game_secret
 * parameter. Leaving the screen reads the "paydone" value the page stores in the MDJsExtend
 * bridge, and that value decides between a confirm-exit dialog and an order check.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.api.OnWXPayStatusListener;
import com.tormetra.android.ledu.gamesdk.http.api.MDApiMethod;
import com.tormetra.android.ledu.gamesdk.http.web.MDJsExtend;
import com.tormetra.android.ledu.gamesdk.http.web.MDJsWrapperApp;
import com.tormetra.android.ledu.gamesdk.http.web.MDJsWrapperUser;
import com.tormetra.android.ledu.gamesdk.http.web.MDWebChromeClient;
import com.tormetra.android.ledu.gamesdk.http.web.MDWebViewClient;
import com.tormetra.android.ledu.gamesdk.util.MDHttpUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.tormetra.android.ledu.gamesdk.util.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeduPayWeb extends LeduBaseActivity{
	private WebView webview;
	
	private Context mContext;
	private LinearLayout md_titlebar;
	private ImageView btn_close;
	private ImageView md_back_btn;
	private TextView md_title;
	
	/**
	 * Kept so handleIsPayDone can read values the page writes through this bridge; it is only set
	 * in initWebView, so those reads depend on onCreate having run.
	 */
	private MDJsExtend js;
	private String startUrl;
	private String failingUrl;
	
	/**
	 * Stays empty until setOrderId is called; onBackPressed passes it to checkOrder as it stands.
	 */
	private String order_id = "";

    private String WX_APP_ID;
    private IWXAPI iwxapi; //微信支付注册的api

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Key read from the JS bridge: the value "1" lets back go straight to the order check, and "3"
     * changes which message the exit dialog sends.
     */
    private static String PAYDONEKEY = "paydone";
    /**
     * Status values sent to the result page: the success value goes with Alipay 9000 and 8000 and
     * with WeChat success, and the failure value goes with every other outcome, cancel included.
     */
    private static String PAYSUCCESSSTATUS = "1";
    private static String PAYFAILSTATUS = "2";
    
    public String getOrderId() {
		return order_id;
	}

	public void setOrderId(String order_id) {
		this.order_id = order_id;
	}

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch webview even though aliPay posts its message from a worker thread.
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Maps the Alipay resultStatus to a local pay status and a result-page
                    // message: "9000" gives status "0", "8000" gives "1" but still shows the
                    // success text, "6001" gives "2" with the cancel text, and anything else gives
                    // "3" with the failure text.
                    String url = MDApiMethod.BASE_URL + "/order/android/resultpage?";


                    PayResult payResult = new PayResult((String) msg.obj);
                    Log.d("TAG111",payResult.toString());
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
            	    	LeduCommplatform.getInstance(LeduPayWeb.this).setPayStatus("0");
                    	// The query part comes from MDHttpUtil.makeRequest over the shared data
                    	// map and the game_secret value taken from the application params map.
                    	url += MDHttpUtil.makeRequest(getData(PAYSUCCESSSTATUS , "支付成功" , "由于网络原因,到账可能会有延迟请您在1-3分钟后查看到账情况") ,(String) LeduGameSdkApplication.getParamsMap().get("game_secret"));
                        webview.loadUrl(url);
                    } else if(TextUtils.equals(resultStatus, "8000")) {
            	    	LeduCommplatform.getInstance(LeduPayWeb.this).setPayStatus("1");
                    	url += MDHttpUtil.makeRequest(getData(PAYSUCCESSSTATUS , "支付成功" , "由于网络原因,到账可能会有延迟请您在1-3分钟后查看到账情况") ,(String) LeduGameSdkApplication.getParamsMap().get("game_secret"));
                        webview.loadUrl(url);
                    } else if(TextUtils.equals(resultStatus, "6001")) {
            	    	LeduCommplatform.getInstance(LeduPayWeb.this).setPayStatus("2");
                    	url += MDHttpUtil.makeRequest(getData(PAYFAILSTATUS , "支付取消" ,"支付取消") ,(String) LeduGameSdkApplication.getParamsMap().get("game_secret"));
                        webview.loadUrl(url);
                    } else {

            	    	LeduCommplatform.getInstance(LeduPayWeb.this).setPayStatus("3");
                        // 其他值判断为支付失败
                    	url += MDHttpUtil.makeRequest(getData(PAYFAILSTATUS , "支付失败" ,"支付失败") ,(String) LeduGameSdkApplication.getParamsMap().get("game_secret"));
                        webview.loadUrl(url);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The WeChat API object must be created and registered here before weixinPay can call
        // sendReq on it.
        WX_APP_ID = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getWeixinAppId();
        
        iwxapi = WXAPIFactory.createWXAPI(this,WX_APP_ID,false);
        iwxapi.registerApp(WX_APP_ID);

        //支付宝沙箱环境
        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);

        // findViews must run before initViews and setListeners, because it fills the title bar
        // fields they use; initViews also builds the WebView and loads the start URL.
        setContentView(MDResourceUtil.getLayout(this, "md_payweb"));
        
        findViews();
        initViews();
        setListeners();
        
        // Uses the same result page as the Alipay path, with matching codes: WeChat success maps
        // to pay status "0", failure to "3" and cancel to "2".
        LeduCommplatform.getInstance(this).setOnWXPayStatusListener(new OnWXPayStatusListener(){
        	String url = MDApiMethod.BASE_URL + "/order/android/resultpage?";
			@Override
			public void onWXPaySuccess() {
    	    	LeduCommplatform.getInstance(LeduPayWeb.this).setPayStatus("0");
    	    	String resultUrl = url + MDHttpUtil.makeRequest(getData(PAYSUCCESSSTATUS , "支付成功" , "由于网络原因,到账可能会有延迟请您在1-3分钟后查看到账情况") ,(String) LeduGameSdkApplication.getParamsMap().get("game_secret"));
                webview.loadUrl(resultUrl);
			}

			@Override
			public void onWXPayFail() {
    	    	LeduCommplatform.getInstance(LeduPayWeb.this).setPayStatus("3");
    	    	String resultUrl = url + MDHttpUtil.makeRequest(getData(PAYFAILSTATUS , "支付失败" ,"支付失败") ,(String) LeduGameSdkApplication.getParamsMap().get("game_secret"));
                webview.loadUrl(resultUrl);
			}

			@Override
			public void onWXPayCancel() {
    	    	LeduCommplatform.getInstance(LeduPayWeb.this).setPayStatus("2");
    	    	String resultUrl = url + MDHttpUtil.makeRequest(getData(PAYFAILSTATUS , "支付取消" ,"支付取消") ,(String) LeduGameSdkApplication.getParamsMap().get("game_secret"));
                webview.loadUrl(resultUrl);
			}
        });
    }
    
    private void findViews(){
    	mContext = this;
        // Close, back and title views are looked up inside the title bar rather than in the whole
        // layout.
        md_titlebar = (LinearLayout)findViewById(MDResourceUtil.getId("md_titlebar"));
        btn_close = (ImageView) md_titlebar.findViewById(MDResourceUtil.getId("md_close_btn"));
        md_back_btn = (ImageView) md_titlebar.findViewById(MDResourceUtil.getId("md_back_btn"));
        md_title = (TextView) md_titlebar.findViewById(MDResourceUtil.getId("md_title"));
    }
    
	public void initViews(){
		md_title.setText(MDResourceUtil.getString("paycenter"));
		// The back button is hidden, so the close button and the system back key are the only ways
		// out, and both go through onBackPressed.
		md_back_btn.setVisibility(View.GONE);
		
		initWebView();
	}
	
	private void setListeners(){
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void initWebView() {
		webview = (WebView) findViewById(MDResourceUtil.getId(this , "md_wv"));
		WebSettings ws = webview.getSettings();
		// JavaScript must be on for the page to reach the three bridge objects registered below.
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);

		js = new MDJsExtend();
		webview.addJavascriptInterface(js, MDJsExtend.jsClassName);
		webview.addJavascriptInterface(new MDJsWrapperApp(this, webview),
				MDJsWrapperApp.jsClassName);
		webview.addJavascriptInterface(new MDJsWrapperUser(this, webview),
				MDJsWrapperUser.jsClassName);

		webview.setWebViewClient(new MDWebViewClient(this));
		webview.setWebChromeClient(new MDWebChromeClient(this));
		                  
		
		// The page address comes from the launching intent's "url" extra; when it is missing or
		// empty, nothing is loaded.
		startUrl = getIntent().getStringExtra("url");
		if( !TextUtils.isEmpty(startUrl) ){
			webview.loadUrl(startUrl);
		}
	}

	/**
	 * Builds a WeChat PayReq from the JSON the page passes in. If the string is not valid JSON,
	 * json stays null and no request is sent, and missing fields become empty strings through
	 * optString. The outcome is handled by the listener set in onCreate, not here.
	 */
	public void weixinPay(String payStr){
		JSONObject json = null;
		try {
			json = new JSONObject(payStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if(null != json ){
			PayReq req = new PayReq();
			req.appId = json.optString("appid");
			req.partnerId = json.optString("partnerid");
			req.prepayId = json.optString("prepayid");
			req.nonceStr = json.optString("noncestr");
			req.timeStamp = json.optString("timestamp");
			req.packageValue = json.optString("package");
			req.sign = json.optString("sign");
			req.extData ="app data";
			
			iwxapi.sendReq(req);
		}
	}
	
	/**
	 * Runs PayTask.pay off the main thread because it blocks until the Alipay flow ends; the raw
	 * result string reaches mHandler as msg.obj, with what set to SDK_PAY_FLAG.
	 */
	public void aliPay(final String aliPayOutput){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(LeduPayWeb.this);
                String result = alipay.pay(aliPayOutput, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
	}
	
	/**
	 * One map is reused by every getData call: each call overwrites the same five keys and returns
	 * this same instance.
	 */
	public HashMap<String, String> data = new HashMap<String, String>();
	public HashMap<String, String> getData(String payStatus , String payMsgTitle , String payMsg){   	
        // uuid and ssid are read from the current user info at call time, so each result request
        // carries the session active at that moment.
        data.put("uuid" , LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getUuid());
        data.put("ssid" , LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getSsid());
        data.put("status" , payStatus);
        data.put("msg" , payMsg);
        data.put("msg_title" , payMsgTitle);
		return data;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * When the page has not stored "1" under paydone, this asks the user to confirm leaving.
	 * Otherwise it does not close the activity itself; it asks LeduCommplatform to check order_id,
	 * and only when payDoneHandler is set.
	 */
	@Override
	public void onBackPressed() {
		Log.d("PAYDONE" , handleIsPayDone());
		if( !"1".equals(handleIsPayDone())){
		        final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		        dlg.setCanceledOnTouchOutside(false);
		        // The custom layout is placed into the window after show(), once the dialog has
		        // built its own content, so the custom view replaces the default alert content.
		        dlg.show();
		        dlg.setCancelable(false);
		        Window window = dlg.getWindow();
				window.setContentView(MDResourceUtil.getLayout("md_dialog"));
				TextView info = (TextView) window.findViewById(MDResourceUtil.getId("had_bind_tx"));
				Button next_btn = (Button)window.findViewById(MDResourceUtil.getId("next_btn"));
				Button cancel_btn = (Button)window.findViewById(MDResourceUtil.getId("cancel_btn"));
				info.setText(mContext.getResources().getString(
						MDResourceUtil.getString("paycenter_exit")));
				next_btn.setText(mContext.getResources().getString(MDResourceUtil.getString("paycenter_ok")));
				cancel_btn.setText(mContext.getResources().getString(MDResourceUtil.getString("paycenter_cancel")));
		        next_btn.setOnClickListener(new View.OnClickListener() {
			      @Override
			      public void onClick(View v) {
			        dlg.cancel();
			        // Confirming the exit reports to payDoneHandler: message 3 when the page
			        // stored "3" under paydone, and message 2 for any other value. With no handler
			        // nothing is sent, but the activity still closes.
			        if("3".equals(handleIsPayDone())){
			      	  if( LeduCommplatform.getInstance(getApplicationContext()).payDoneHandler != null ){
			      		  LeduCommplatform.getInstance(getApplicationContext()).payDoneHandler.sendEmptyMessage(3);
			      	  }	
			        }else{
			      	  if( LeduCommplatform.getInstance(getApplicationContext()).payDoneHandler != null ){
			      		  LeduCommplatform.getInstance(getApplicationContext()).payDoneHandler.sendEmptyMessage(2);
			      	  }	  
			        }
                    close();
			      }
			    });
		        cancel_btn.setOnClickListener(new View.OnClickListener() {
			      @Override
			      public void onClick(View v) {
			        dlg.cancel();
			      }
			    });
		}else{
      	  if( LeduCommplatform.getInstance(getApplicationContext()).payDoneHandler != null ){
      		  LeduCommplatform.getInstance(getApplicationContext()).checkOrder(order_id, LeduPayWeb.this);
      	  }					
		}
			
	}
	
    @Override
    protected void close(){
    	finish();
    }
    
    /**
     * Reads the paydone value from the page's JS bridge on every call, so the answer follows the
     * page's latest state.
     */
    protected String handleIsPayDone(){
    	return js.get(PAYDONEKEY);
    }


	public void setFailingUrl(String failingUrl) {
		this.failingUrl = failingUrl;
	}


	public String getFailingUrl() {
		return failingUrl;
	}
}

/*
 * Runs the SDK's sign-in screen, offering username and password, WeChat, QQ and a guest "try play"
 * path. onCreate registers the WeChat API and then calls findViews, initViews and setListeners in
 * that order. initViews picks the form widgets that setListeners wires up. The account, guest and
 * WeChat paths each post a request whose MDLoadingHandler hands the reply body to a parse method.
 * A 200 reply copies the data fields into the platform's shared LeduUserInfo, saves uuid and ssid
 * to shared preferences, may start the toolbar service and asks the platform to refresh the user.
 * WeChat answers arrive later through a listener set on the platform singleton, which onDestroy
 * clears.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.api.LeduQQBaseUiListener;
import com.tormetra.android.ledu.gamesdk.api.LeduWXLoginSuccessListener;
import com.tormetra.android.ledu.gamesdk.api.OnRecordCoverListener;
import com.tormetra.android.ledu.gamesdk.api.OnTryPlayListener;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDAccountLoginMethod;
import com.tormetra.android.ledu.gamesdk.http.api.MDCheckRightMethod;
import com.tormetra.android.ledu.gamesdk.http.api.MDUserPlayMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.tormetra.android.ledu.gamesdk.util.MDSharedPreferencesUtil;
import com.tormetra.android.ledu.gamesdk.util.MDWeixinLoginMethod;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeduLoginActivity extends LeduBaseActivity implements View.OnClickListener{

	/**
	 * Set to this activity in findViews; wxAccountLogin casts it back to Activity for its loading
	 * handler.
	 */
	private Context mContext;
	/**
	 * The two login layouts are alternatives: initViews shows one and hides the other according to
	 * canTryPlay.
	 */
	private LinearLayout layout_login_tryplay,layout_login_notryplay,layout_titlebar,layout_login_third_party;
	private TextView tv_title;
	private ImageView btn_close,btn_back,btn_del_account,md_login_wx,md_login_qq;
	private TextView tv_agreement,tv_forget_passwd;
	/**
	 * These form widgets are looked up in initViews, not findViews, so they stay null until
	 * initViews has run.
	 */
	private Button btn_tryplay,btn_username_register,btn_account_login_submit;
	private EditText et_account,et_account_passwd;
	
	/**
	 * Chooses the layout branch in initViews; it starts true and nothing in this class sets it
	 * false.
	 */
	private boolean canTryPlay = true;
	/**
	 * Gates accountLogin. onClick sets it true before each submit, and parseCheckData sets it
	 * false on a non-200 reply, after which accountLogin posts nothing until the next submit.
	 */
	private boolean isCheckRight = true;
	/**
	 * Cleared in onCreate when WeChat is missing; initViews reads it, so it must be settled before
	 * initViews runs.
	 */
	private boolean isWXInstalled = true;
	/**
	 * Trimmed inputs captured at submit time and read later by accountLogin; they keep the last
	 * submitted values.
	 */
	private String account,password;
	
	/**
	 * Read from the platform in onCreate, then used to create and register iwxapi.
	 */
	private String WX_APP_ID;
	private IWXAPI iwxapi; //微信api
	private Tencent mTencent;
	/**
	 * Created on each QQ button tap and passed by onActivityResult to the Tencent SDK; it is null
	 * until QQ login has been started once.
	 */
	private IUiListener iUiListener;
	/**
	 * Keeps the exact instance handed to the platform, so onDestroy can compare by identity.
	 */
	private LeduWXLoginSuccessListener wxLoginListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view id are resolved by resource name through MDResourceUtil, not
		// through compiled R constants.
		setContentView(MDResourceUtil.getLayout(this,"md_user_login"));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		WX_APP_ID = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getWeixinAppId();
		
		iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		// Registration comes before any sendReq from the WeChat button in onClick.
		iwxapi.registerApp(WX_APP_ID);
		
		if(!iwxapi.isWXAppInstalled()){
			isWXInstalled = false;
		}
		
		// findViews must come first because initViews reads the layout containers, and initViews
		// must precede setListeners because it assigns the form widgets that get listeners.
		findViews();
		
		initViews();

		setListeners();
	}

	private void findViews(){
		mContext = this;
		
		layout_login_tryplay = (LinearLayout)findViewById(MDResourceUtil.getId(this, "layout_login_tryplay"));
		layout_login_notryplay = (LinearLayout)findViewById(MDResourceUtil.getId(this, "layout_login_notryplay"));
		
		layout_titlebar = (LinearLayout)findViewById(MDResourceUtil.getId(this, "md_titlebar"));
		// The title is searched inside the title bar layout only.
		tv_title = (TextView)layout_titlebar.findViewById(MDResourceUtil.getId(this, "md_title"));
		btn_close = (ImageView)findViewById(MDResourceUtil.getId(this, "md_close_btn"));
		btn_back = (ImageView)findViewById(MDResourceUtil.getId(this, "md_back_btn"));
		
		tv_agreement = (TextView)findViewById(MDResourceUtil.getId(this, "md_tv_agreement"));
		
		layout_login_third_party = (LinearLayout)findViewById(MDResourceUtil.getId(this, "layout_login_third_party"));
		md_login_wx = (ImageView)findViewById(MDResourceUtil.getId(this, "md_login_wx"));
		md_login_qq = (ImageView)findViewById(MDResourceUtil.getId(this, "md_login_qq"));
		
	}
	
	/**
	 * Routes every tap to onClick. btn_tryplay is the only widget null-checked, so the rest must
	 * have been found by initViews.
	 */
	private void setListeners(){
		if(btn_tryplay!=null){
			btn_tryplay.setOnClickListener(this);
		}
		btn_username_register.setOnClickListener(this);
		
		tv_agreement.setOnClickListener(this);
		tv_forget_passwd.setOnClickListener(this);
		
		btn_del_account.setOnClickListener(this);
		
		btn_account_login_submit.setOnClickListener(this);
		md_login_wx.setOnClickListener(this);
		md_login_qq.setOnClickListener(this);
		
		// Keeps the clear icon in step with the field. Typing "a" shows it. Tapping it empties the
		// field through onClick, which fires this watcher again and hides it. INVISIBLE keeps the
		// icon's space, so the field does not shift.
		et_account.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(et_account.getText().length()>0){
					btn_del_account.setVisibility(View.VISIBLE);
				}else{
					btn_del_account.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Replaces whatever listener the platform held; the reference saved in wxLoginListener
		// lets onDestroy clear only this one. WeChat data goes to wxAccountLogin with isCover
		// false, so no guest uuid is attached.
		LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).setLeduWXLoginSuccessListener(wxLoginListener = new LeduWXLoginSuccessListener() {
			
			@Override
			public void wxLoginSuccess(HashMap<String, String> wxLoginInfo) {
				wxAccountLogin(wxLoginInfo,false);
			}
		});
		
	}
	
	@Override
	public void onResume() {
		// A setting value of 18 selects portrait and any other value landscape; the request is
		// made before super.onResume.
		if(LeduCommplatform.getInstance(this).getMdGameSdkSettings().getScreenOrientation() == 18){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	/**
	 * Returns true when the package manager knows the package. A NameNotFoundException is caught,
	 * logged and turned into false.
	 */
	private boolean isQQPkgInstalled(String pkgName){
		PackageInfo packageInfo = null;
		try{
			packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
		}catch(PackageManager.NameNotFoundException e){
			packageInfo = null;
			e.printStackTrace();
		}
		if(packageInfo == null){
			return false;
		}else{
			return true;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A later WeChat answer must not sign in through this closed screen, nor drop a newer one's listener.
		if(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getLeduWXLoginSuccessListener() == wxLoginListener){
			LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).setLeduWXLoginSuccessListener(null);
		}
		super.onDestroy();
	}
	/**
	 * Sets the third-party row and icons from the server open states and from installed apps, then
	 * binds the form widgets from the chosen layout and applies the tourist setting.
	 */
	private void initViews(){
		// INVISIBLE hides both title bar buttons but keeps their space in the bar.
		btn_close.setVisibility(View.INVISIBLE);
		btn_back.setVisibility(View.INVISIBLE);
		
		// QQ is detected by package name, while WeChat presence comes from isWXInstalled, set in
		// onCreate.
		boolean isQQInstalled = isQQPkgInstalled("com.tencent.mobileqq");
		//若后台关闭两个登录，或手机上没有安装微信和qq，则隐藏第三方登录框和"第三方登录"字样
		if(("2".equals(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getQQOpenState()) && "2".equals(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getWeixinOpenState()))
				|| (!isWXInstalled && !isQQInstalled)){
			// The three hiding rules only ever set GONE, so otherwise the row keeps its layout
			// default. Example: both states "1" with only QQ installed fires no rule, so the row
			// stays, the QQ icon shows and the WeChat icon is gone.
			layout_login_third_party.setVisibility(View.GONE);
		}
		//后台只开启了qq，且手机上没有安装qq，则隐藏第三方登录框和"第三方登录"字样
		if(("1".equals(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getQQOpenState()) && "2".equals(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getWeixinOpenState()) && !isQQInstalled)){
			layout_login_third_party.setVisibility(View.GONE);
		}
		//后台只开启了微信，且手机上没有安装微信，则隐藏第三方登录框和"第三方登录"字样
		if(("2".equals(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getQQOpenState()) && "1".equals(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getWeixinOpenState()) && !isWXInstalled)){
			layout_login_third_party.setVisibility(View.GONE);
		}
		// Each icon needs both an open state of "1" and its app installed; either failing removes
		// it with GONE.
		if("1".equals(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getQQOpenState()) && isQQInstalled){
			md_login_qq.setVisibility(View.VISIBLE);
		}else{
			md_login_qq.setVisibility(View.GONE);
		}
		
		if("1".equals(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getWeixinOpenState()) && isWXInstalled){
			md_login_wx.setVisibility(View.VISIBLE);
		}else{
			md_login_wx.setVisibility(View.GONE);
		}
		
		
		if(canTryPlay){
			layout_login_tryplay.setVisibility(View.VISIBLE);
			layout_login_notryplay.setVisibility(View.GONE);
			
			// In this branch every form widget, including btn_tryplay, is taken from the try-play
			// layout, which was just made visible.
			btn_tryplay = (Button)layout_login_tryplay.findViewById(MDResourceUtil.getId(this, "btn_tryplay"));
			btn_username_register = (Button)layout_login_tryplay.findViewById(MDResourceUtil.getId(this, "btn_username_register"));
			et_account = (EditText)layout_login_tryplay.findViewById(MDResourceUtil.getId(this, "et_account"));
			et_account_passwd = (EditText)layout_login_tryplay.findViewById(MDResourceUtil.getId(this, "et_account_passwd"));
			tv_forget_passwd = (TextView)layout_login_tryplay.findViewById(MDResourceUtil.getId(this, "tv_forget_passwd"));
			btn_account_login_submit = (Button)layout_login_tryplay.findViewById(MDResourceUtil.getId(this, "btn_account_login_submit"));
			btn_del_account = (ImageView)layout_login_tryplay.findViewById(MDResourceUtil.getId(this, "btn_del_account"));
		}else{
			layout_login_tryplay.setVisibility(View.GONE);
			layout_login_notryplay.setVisibility(View.VISIBLE);
			btn_username_register = (Button) layout_login_notryplay.findViewById(MDResourceUtil.getId("btn_username_register"));
			et_account = (EditText)layout_login_tryplay.findViewById(MDResourceUtil.getId(this, "et_account"));
			et_account_passwd = (EditText)layout_login_tryplay.findViewById(MDResourceUtil.getId(this, "et_account_passwd"));
			tv_forget_passwd = (TextView)layout_login_tryplay.findViewById(MDResourceUtil.getId(this, "tv_forget_passwd"));
			btn_account_login_submit = (Button)layout_login_tryplay.findViewById(MDResourceUtil.getId(this, "btn_account_login_submit"));
			btn_del_account = (ImageView)layout_login_tryplay.findViewById(MDResourceUtil.getId(this, "btn_del_account"));
		}
		
		// Hides the guest button when the SDK settings do not ask for tourist play.
		if(!LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getMdGameSdkSettings().isNeedTourist()){
			btn_tryplay.setVisibility(View.GONE);
		}
		tv_title.setText(MDResourceUtil.getString("maodou_gamecenter"));

	}
	
	/**
	 * Dispatches on the tapped view's id, and the first match wins. The guest button is matched by
	 * its resource-name id rather than through the btn_tryplay field.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
        if (id == MDResourceUtil.getId("btn_tryplay")) {
            // isFastDoubleClick guards the guest, submit, WeChat and QQ actions against repeated
            // taps.
            if (!MDCommonUtil.isFastDoubleClick()) {
                Intent intent = new Intent();
                // NEW_TASK is set because the dialog is started through mContext with action 26,
                // before the tryPlay callback is registered.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(mContext, LeduTipsDialog.class);
                intent.putExtra("action", 26);
                startActivity(intent);

                // The guest request is posted only when the platform calls tryPlayCallBack; its
                // reply goes to parseTryplayData.
                LeduCommplatform.getInstance(mContext).tryPlay(new OnTryPlayListener() {

                    @Override
                    public void tryPlayCallBack() {
                        MDUserPlayMethod m = new MDUserPlayMethod();
                        m.post(new MDLoadingHandler(LeduLoginActivity.this) {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                parseTryplayData(content);
                            }
                            @Override
                            public void onFailure(Throwable error) {
                                // A network failure shows a toast, then lets the base handler
                                // finish its own work.
                                Toast.makeText(mContext,getResources().getString(MDResourceUtil.getString(mContext, "network_cannot_connect")), Toast.LENGTH_SHORT).show();
                                super.onFailure(error);
                            }
                        });
                    }
                });
            }

        } else if (id == tv_agreement.getId()) {
            // The agreement opens the same tips dialog with action 23, started from this activity
            // without extra flags.
            Intent i = new Intent();
            i.setClass(this, LeduTipsDialog.class);
            i.putExtra("action", 23);
            startActivity(i);
        } else if (id == tv_forget_passwd.getId()) {
            // Password recovery is handed to the platform, then this screen hides itself through
            // the base activity.
            LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).forgetPasswd();
            hide();
        } else if (id == btn_del_account.getId()) {
            // Setting empty text fires the watcher, which hides the clear icon.
            et_account.setText("");
        } else if (id == btn_account_login_submit.getId()) {
            if (!MDCommonUtil.isFastDoubleClick()) {
                // Both values are trimmed, so a password of only spaces becomes "" and triggers
                // the empty-password toast.
                account = et_account.getText().toString().trim();
                password = et_account_passwd.getText().toString().trim();

                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(mContext, getResources().getString(MDResourceUtil.getString(mContext, "username_cantempty_tips")),
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(mContext, getResources().getString(MDResourceUtil.getString(mContext, "password_cantempty_tips")),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The reset stops an earlier failed check from blocking this login. Passing
                    // false means no guest uuid is sent.
                    isCheckRight = true;
                    accountLogin(false);
                }
            }
        } else if (id == btn_username_register.getId()) {
            // Registration is delegated to the platform, and this screen then hides itself.
            LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).Register();
            hide();
        } else if (id == md_login_wx.getId()) {
        	Log.d("TAG11",WX_APP_ID);
            if (!MDCommonUtil.isFastDoubleClick()) {
                // Requests user-info scope. The answer does not come through onActivityResult but
                // later through the platform listener registered in setListeners.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "@123";
                iwxapi.sendReq(req);
            }
        } else if (id == md_login_qq.getId()) {
            if (!MDCommonUtil.isFastDoubleClick()) {
                // Builds a fresh Tencent instance and listener on every tap. iUiListener keeps the
                // newest one for onActivityResult.
                mTencent = Tencent.createInstance(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getQQAppId(), getApplicationContext());
                iUiListener = new LeduQQBaseUiListener(mContext);
                mTencent.login(this, "all", iUiListener);
            }
        }
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ login / app bar request codes
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Posts a rights check with type "1" for the given user and code; parseCheckData handles the
	 * reply.
	 */
	private void checkRight(String user,String code){
		MDCheckRightMethod m = new MDCheckRightMethod();
		m.user = user;
		m.code = code;
		m.type = "1";
		m.post(new MDLoadingHandler(this) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				parseCheckData(content);
			}
			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(mContext,getResources().getString(MDResourceUtil.getString(mContext, "network_cannot_connect")), Toast.LENGTH_SHORT).show();
				super.onFailure(error);
			}
		});
	}
	
	/**
	 * Posts nothing while isCheckRight is false. The current uuid goes with the request only when
	 * isCover is true and the current user is a tourist; every call in this class passes false.
	 */
	private void accountLogin(boolean isCover){
		if(isCheckRight){
			MDAccountLoginMethod m = new MDAccountLoginMethod();
			m.platform_user_name = account;
			m.password = password;
			if(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().isTourist() && isCover){
				m.uuid = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getUuid();
			}
			m.post(new MDLoadingHandler(this) {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					parseLoginData(content);
				}
				@Override
				public void onFailure(Throwable error) {
					Toast.makeText(mContext,getResources().getString(MDResourceUtil.getString(mContext, "network_cannot_connect")), Toast.LENGTH_SHORT).show();
					super.onFailure(error);
				}
			});
		}
	}
	
	/**
	 * An unparseable body leaves jo null, and nothing happens, not even a toast. A non-200 code
	 * blocks further account logins and shows the server's msg.
	 */
	private void parseCheckData(String content){
		JSONObject jo = null;
		try{
			jo = new JSONObject(content);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		if(jo!=null){
			if(jo.optInt("code")!=200){
				isCheckRight = false;
				Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
			}else{
				// Registers a cover callback that runs accountLogin(false) whatever isCover it
				// receives.
				LeduCommplatform.getInstance(mContext).recordCover(new OnRecordCoverListener() {
					
					@Override
					public void recordCoverCallBack(boolean isCover) {
						accountLogin(false);
					}
				});
				// Calls whatever cover listener the platform now holds with false. When that is
				// the one just registered, the account login runs at once.
				LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getRecordCoverListener().recordCoverCallBack(false);
			}
		}
	}
	
	/**
	 * Handles the guest reply like parseLoginData, except that the shown name is a localized
	 * try-play prefix plus userName, and the refresh goes to refreshTryplayUserInfo. Example:
	 * userName "g12" gives prefix + "g12".
	 */
	private void parseTryplayData(String content){
		JSONObject jo = null;
		try {
			jo = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An unparseable body is ignored silently, and a non-200 or a 200 reply both toast the
		// server's msg.
		if(jo!=null){
			if(jo.optInt("code")!=200){
				Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
				
				JSONObject joData = jo.optJSONObject("data");
				if(joData!=null){
					String uuid = joData.optString("uuid");
					String ssid = joData.optString("ssid");
					// optLong gives 0 when expireTime is absent.
					long expireTime = joData.optLong("expireTime");
					
					// hasMobile defaults to 0, and only exactly 1 becomes true; hasRealInfo
					// follows the same rule.
					int hasMobile = joData.optInt("hasMobile",0);
					String mobile = joData.optString("mobile", "");
					
					String userName = joData.optString("userName");
					
					int hasRealInfo = joData.optInt("hasRealInfo",0);
					String realName = joData.optString("realName");
					String idCard = joData.optString("idCard");
					
					String showName = joData.optString("showName");
					String showNameType = joData.optString("showNameType");
					
					String headimg = joData.optString("headimg");
					String nickname = joData.optString("nickname");
					
					String platformUserName = joData.optString("platformUserName","");
					
					Boolean isLogin = false;
					
					// The platform's user object is changed in place and then set back on the
					// platform.
					LeduUserInfo userInfo = LeduCommplatform.getInstance(this).getUserInfo();
					
					// This must run before setUuid overwrites the value: isLogin is true only when
					// no uuid was held before this reply, and it is passed on to the refresh call.
					if(userInfo.getUuid() == null || userInfo.getUuid().length() == 0){
						isLogin = true;
					}
					
					userInfo.setExpireTime(expireTime);
					userInfo.setHasMobile(hasMobile==1?true:false);
					userInfo.setHasRealInfo(hasRealInfo==1?true:false);
					userInfo.setRealName(realName);
					userInfo.setIdCard(idCard);
					userInfo.setUserName(userName);
					userInfo.setSsid(ssid);
					userInfo.setUuid(uuid);
					userInfo.setLogin(true);
					userInfo.setPlatformUserName(platformUserName);
					userInfo.setBindPhoneNum(mobile);
					userInfo.setShowName(mContext.getResources().getString(MDResourceUtil.getString(mContext,"user_center_try_play_acount_name"))+userName);
					userInfo.setShowNameType(showNameType);
					userInfo.setHeadimg(headimg);
					userInfo.setNickname(nickname);
					
					LeduCommplatform.getInstance(this).setUserInfo(userInfo);
					LeduCommplatform.getInstance(this).addAccountLogin(userInfo);
					
					// uuid and ssid are also written to shared preferences for later use outside
					// this screen.
					MDSharedPreferencesUtil.setParam(this, "uuid", uuid);
					MDSharedPreferencesUtil.setParam(this, "ssid", ssid);
					
					// The toolbar service starts only when the SDK settings ask for it.
					if(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getMdGameSdkSettings().isNeedToolbar()){
						LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).startToolbarService();
					}
					LeduCommplatform.getInstance(this.getApplicationContext()).refreshTryplayUserInfo(isLogin);

				}
			}
		}
	}
	
	/**
	 * Handles an account-login reply. Unlike the other parsers, an unparseable body shows the
	 * network error toast. The server's showName is stored as given, and the refresh goes to
	 * refreshUserInfo.
	 */
	private void parseLoginData(String content){
		JSONObject jo = null;
		try {
			jo = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext,getResources().getString(MDResourceUtil.getString(mContext, "network_cannot_connect")), Toast.LENGTH_SHORT).show();
		}
		if(jo!=null){
			if(jo.optInt("code")!=200){
				Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
				
				JSONObject joData = jo.optJSONObject("data");
				if(joData!=null){
					String uuid = joData.optString("uuid");
					String ssid = joData.optString("ssid");
					long expireTime = joData.optLong("expireTime");
					
					int hasMobile = joData.optInt("hasMobile",0);
					String mobile = joData.optString("mobile", "");
					
					String userName = joData.optString("userName");
					
					int hasRealInfo = joData.optInt("hasRealInfo",0);
					String realName = joData.optString("realName");
					String idCard = joData.optString("idCard");
					
					String showName = joData.optString("showName");
					String showNameType = joData.optString("showNameType");
					
					String platformUserName = joData.optString("platformUserName","");
					
					String headimg = joData.optString("headimg");
					String nickname = joData.optString("nickname");
					
					Boolean isLogin = false;
					
					LeduUserInfo userInfo = LeduCommplatform.getInstance(this).getUserInfo();
					
					// isLogin is read before setUuid replaces the uuid, so it tells whether a user
					// was already signed in.
					if(userInfo.getUuid() == null || userInfo.getUuid().length() == 0){
						isLogin = true;
					}
					
					userInfo.setExpireTime(expireTime);
					userInfo.setHasMobile(hasMobile==1?true:false);
					userInfo.setHasRealInfo(hasRealInfo==1?true:false);
					userInfo.setRealName(realName);
					userInfo.setIdCard(idCard);
					userInfo.setUserName(userName);
					userInfo.setSsid(ssid);
					userInfo.setUuid(uuid);
					userInfo.setLogin(true);
					userInfo.setPlatformUserName(platformUserName);
					userInfo.setBindPhoneNum(mobile);
					userInfo.setShowName(showName);
					userInfo.setShowNameType(showNameType);
					userInfo.setHeadimg(headimg);
					userInfo.setNickname(nickname);
					
					LeduCommplatform.getInstance(this).setUserInfo(userInfo);
					LeduCommplatform.getInstance(this).addAccountLogin(userInfo);
					
					MDSharedPreferencesUtil.setParam(this, "uuid", uuid);
					MDSharedPreferencesUtil.setParam(this, "ssid", ssid);
					
					if(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getMdGameSdkSettings().isNeedToolbar()){
						LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).startToolbarService();
					}
					// The platform refresh is the last step, after the user info is saved and the
					// toolbar is started.
					LeduCommplatform.getInstance(this.getApplicationContext()).refreshUserInfo(isLogin);
				}
			}
		}
		
	}
	

	/**
	 * Copies seven keys from the WeChat map into the request; a missing key leaves that field
	 * null. The reply goes to parseLoginWXData.
	 */
	private void wxAccountLogin(HashMap<String,String> wxLoginInfo,Boolean isCover){
		MDWeixinLoginMethod m = new MDWeixinLoginMethod();
		
		m.access_token = wxLoginInfo.get("access_token");
		m.extra = wxLoginInfo.get("extra");
		m.nickname = wxLoginInfo.get("nickname");
		m.openid = wxLoginInfo.get("openid");
		m.refresh_token = wxLoginInfo.get("refresh_token");
		m.token_expire_time = wxLoginInfo.get("token_expire_time");
		m.unionid = wxLoginInfo.get("unionid");
		// The guest uuid is attached only when isCover is true and the current user is a tourist.
		if(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().isTourist() && isCover){
			m.uuid = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getUuid();
		}
		m.post(new MDLoadingHandler((Activity)mContext) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				parseLoginWXData(content);
			}
			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(mContext,mContext.getResources().getString(MDResourceUtil.getString(mContext, "network_cannot_connect")), Toast.LENGTH_SHORT).show();
				super.onFailure(error);
			}
		});
	}
	
	/**
	 * Handles a WeChat login reply like parseLoginData but through mContext. It sets no real-name
	 * fields, so hasRealInfo, realName and idCard keep their earlier values on the shared user
	 * info.
	 */
	public void parseLoginWXData(String content){
		JSONObject jo = null;
		try {
			jo = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jo!=null){
			if(jo.optInt("code")!=200){
				Toast.makeText(mContext, jo.optString("msg"), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, jo.optString("msg"), Toast.LENGTH_SHORT).show();
				
				JSONObject joData = jo.optJSONObject("data");
				if(joData!=null){
					String uuid = joData.optString("uuid");
					String ssid = joData.optString("ssid");
					
					long expireTime = joData.optLong("expireTime");
					
					int hasMobile = joData.optInt("hasMobile",0);
					String mobile = joData.optString("mobile", "");
					
					String userName = joData.optString("userName");
					
					String showName = joData.optString("showName");
					String showNameType = joData.optString("showNameType");
					
					String headimg = joData.optString("headimg");
					String nickname = joData.optString("nickname");
					
					String platformUserName = joData.optString("platformUserName","");
					
					Boolean isLogin = false;
					
					LeduUserInfo userInfo = LeduCommplatform.getInstance(mContext).getUserInfo();
					
					// As in the other parsers, isLogin must be computed before the uuid is
					// overwritten.
					if(userInfo.getUuid() == null || userInfo.getUuid().length() == 0){
						isLogin = true;
					}
					
					userInfo.setExpireTime(expireTime);
					userInfo.setHasMobile(hasMobile==1?true:false);
					userInfo.setUserName(userName);
					userInfo.setSsid(ssid);
					userInfo.setUuid(uuid);
					userInfo.setLogin(true);
					userInfo.setPlatformUserName(platformUserName);
					userInfo.setBindPhoneNum(mobile);
					userInfo.setShowName(showName);
					userInfo.setShowNameType(showNameType);
					userInfo.setHeadimg(headimg);
					userInfo.setNickname(nickname);
					
					LeduCommplatform.getInstance(mContext).setUserInfo(userInfo);
					LeduCommplatform.getInstance(mContext).addAccountLogin(userInfo);
					
					MDSharedPreferencesUtil.setParam(mContext, "uuid", uuid);
					MDSharedPreferencesUtil.setParam(mContext, "ssid", ssid);
					
					if(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getMdGameSdkSettings().isNeedToolbar()){
						LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).startToolbarService();
					}
					// The refresh goes through the application context taken from mContext.
					LeduCommplatform.getInstance(mContext.getApplicationContext()).refreshUserInfo(isLogin);
				}
			}
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	

}

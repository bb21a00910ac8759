/*
 * Lets a user choose a new password after a reset and, when the server accepts it, signs that user
 * in. The username and reset token arrive as intent extras read in initViews. The submit button
 * sends them with the new password through MDResetPasswdMethod. parseLoginData then turns a
 * successful reply into the shared LeduUserInfo, saves uuid and ssid, and refreshes the user info.
 * initViews must run before setListeners and onResume, because it fills the view fields and
 * mContext they use.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDResetPasswdMethod;
import com.tormetra.android.ledu.gamesdk.util.MDActivityManager;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.tormetra.android.ledu.gamesdk.util.MDSharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LeduResetPasswdActivity extends LeduBaseActivity{
	private TextView tv_title;
	private ImageView btn_back;
	private ImageView btn_close;
	private EditText et_passwd;
	private ImageView btn_hide_passwd;
	private Button btn_submit;
	private Context mContext;
	/**
	 * Starts false to match the visible-text transformation set in initViews, so the first tap
	 * hides the password.
	 */
	private boolean is_hide_passwd=false;
	
	private String platform_user_name;
	private String pwd_token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MDResourceUtil.getLayout(this, "md_reset_passwd_activity"));
		initViews();
		setListeners();
	}
	
	@Override
	public void onResume() {
		// Requests portrait only when the configured screen orientation equals 18 and landscape
		// for any other value; the request is made on every resume, before super.onResume.
		if (LeduCommplatform.getInstance(mContext).getMdGameSdkSettings().getScreenOrientation() == 18) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initViews(){
		// Both extras are passed unchecked into the reset request; a missing extra arrives there
		// as null.
		platform_user_name = getIntent().getStringExtra("platform_user_name");
		pwd_token = getIntent().getStringExtra("pwd_token");
		mContext = this;
		tv_title = (TextView) findViewById(MDResourceUtil.getId(mContext, "md_title"));
		tv_title.setText(mContext.getResources().getString(MDResourceUtil.getString(mContext, "reset_passwd")));
		btn_back = (ImageView)findViewById(MDResourceUtil.getId(mContext, "md_back_btn"));
		btn_close = (ImageView)findViewById(MDResourceUtil.getId(mContext, "md_close_btn"));
		btn_close.setVisibility(View.GONE);
		et_passwd = (EditText)findViewById(MDResourceUtil.getId(mContext, "et_passwd"));
		btn_hide_passwd = (ImageView)findViewById(MDResourceUtil.getId(mContext, "btn_hide_passwd"));
		et_passwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		btn_submit = (Button)findViewById(MDResourceUtil.getId(mContext, "btn_submit"));
	}
	
	private void setListeners(){		
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		btn_close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		btn_hide_passwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the flag and swaps both the icon and the transformation, so the icon and
				// the text stay in step.
				is_hide_passwd=!is_hide_passwd;
				if(is_hide_passwd){
					btn_hide_passwd.setBackgroundResource(MDResourceUtil.getDrawable("md_input_hide"));
					et_passwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}else{
					btn_hide_passwd.setBackgroundResource(MDResourceUtil.getDrawable("md_input_show"));
					et_passwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				et_passwd.postInvalidate();
				// Swapping the transformation can move the caret, so it is put back at the end of
				// the text.
				CharSequence charSequence = et_passwd.getText();
				if(charSequence instanceof Spannable){
					Spannable spanText = (Spannable)charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	      		// Taps that isFastDoubleClick treats as repeats are dropped, so a quick double tap
	      		// sends only one request.
	      		if(MDCommonUtil.isFastDoubleClick()) return;
			     
					// The password is trimmed, so one made only of spaces counts as empty, and
					// leading or trailing spaces are never sent.
					final String password = et_passwd.getText().toString().trim();
					if (TextUtils.isEmpty(password)) {
						Toast.makeText(mContext,
								getResources().getString(MDResourceUtil.getString(mContext , "password_cantempty_tips")),
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					MDResetPasswdMethod resetPasswdMethod = new MDResetPasswdMethod();
					resetPasswdMethod.new_password = password;
					resetPasswdMethod.platform_user_name = platform_user_name;
					resetPasswdMethod.pwd_token = pwd_token;
					// MDLoadingHandler receives the reply: on success the raw body goes to
					// parseLoginData, and on failure a network toast is shown before the base
					// handling runs.
					resetPasswdMethod.post(new MDLoadingHandler(LeduResetPasswdActivity.this) {

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							parseLoginData(content);
						}

						@Override
						public void onFailure(Throwable error) {
							Toast.makeText(
									mContext,
									getResources().getString(MDResourceUtil.getString(mContext , "network_cannot_connect")),
									Toast.LENGTH_SHORT).show();
							super.onFailure(error);
						}
					});
			}
		});
	}
	
	/**
	 * Text that is not JSON is logged and ignored without any message. A code other than 200,
	 * including a missing one that optInt reads as 0, shows the server's msg. A 200 with no data
	 * object does nothing.
	 */
	private void parseLoginData(String content){
		JSONObject jo = null;
		try {
			jo = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jo!=null){
			int response_code = jo.optInt("code");
			if(response_code != 200){
				Toast.makeText(mContext,jo.optString("msg") , Toast.LENGTH_SHORT).show();
			}else{
				JSONObject joData = jo.optJSONObject("data");
				if (joData != null) {
                    Toast.makeText(mContext, getResources().getString(MDResourceUtil.getString(mContext, "reset_passwd_success")), Toast.LENGTH_SHORT).show();
					String uuid = joData.optString("uuid");
					String ssid = joData.optString("ssid");
					long expireTime = joData.optLong("expireTime");
                    // Missing numeric flags default to 0 and missing strings to empty, so a sparse
                    // reply overwrites the matching user fields with those defaults instead of
                    // keeping the old values.
                    int hasMobile = joData.optInt("hasMobile", 0);
				    String mobile = joData.optString("mobile", "");
				    String userName = joData.optString("userName");
				    int hasRealInfo = joData.optInt("hasRealInfo", 0);
				    String realName = joData.optString("realName");
				    String idCard = joData.optString("idCard");
				    String showName = joData.optString("showName");
				    String  showNameType = joData.optString("showNameType");
				    String  headimg = joData.optString("headimg");
				    String  nickname = joData.optString("nickname");
                    String  platformUserName = joData.optString("platformUserName", "");
				    
				    // isLogin becomes true only when the current user info holds no uuid yet;
				    // refreshUserInfo receives that flag.
				    Boolean isLogin = false;
				    LeduUserInfo userInfo = LeduCommplatform.getInstance(this).getUserInfo();
				    if( userInfo.getUuid()==null || userInfo.getUuid().length() == 0){
				      isLogin = true;
				    }
				    
				    // The existing user info object is updated in place and then handed back
				    // through setUserInfo and addAccountLogin.
				    userInfo.setExpireTime(expireTime);
					userInfo.setHasMobile(hasMobile==1?true:false);
					userInfo.setHasRealInfo(hasRealInfo==1?true:false);
					userInfo.setRealName(realName);
					userInfo.setIdCard(idCard);
					userInfo.setUserName(userName);
				    userInfo.setSsid(ssid);
				    userInfo.setUuid(uuid);
				    userInfo.setLogin(true);		
				    userInfo.setShowName(showName);
				    userInfo.setShowNameType(showNameType);
					userInfo.setHeadimg(headimg);
					userInfo.setNickname(nickname);
                    userInfo.setPlatformUserName(platformUserName);
                    userInfo.setBindPhoneNum(mobile);
				    
				    LeduCommplatform.getInstance(this).setUserInfo(userInfo);
                    LeduCommplatform.getInstance(this).addAccountLogin(userInfo);
				            		
				    // uuid and ssid are also written to shared preferences, alongside the
				    // in-memory user info.
				    MDSharedPreferencesUtil.setParam(this, "uuid" , uuid);
				    MDSharedPreferencesUtil.setParam(this, "ssid" , ssid);
				    LeduCommplatform.getInstance(getApplicationContext()).refreshUserInfo(isLogin);
	            		
	            	// The toolbar service starts only when the SDK settings ask for it.
	            	if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
							.getMdGameSdkSettings().isNeedToolbar())
						LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
								.startToolbarService();
				    
				    // Runs last, after the session has been stored and refreshed and the toolbar
				    // started.
				    MDActivityManager.getAppManager().finishAllActivity();
				}
			}
		}
	}
}

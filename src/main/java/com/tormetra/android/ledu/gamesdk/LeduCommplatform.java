/*
 * A single shared object that a game calls for account, payment, sharing, toolbar and exit flows.
 * Most public methods do one of two things. Some open an SDK screen from the stored context with
 * FLAG_ACTIVITY_NEW_TASK. Others post an MD*Method request and read a JSON reply whose "code" is
 * 200 on success and whose payload sits under "data". All state lives on the one instance: the
 * current LeduUserInfo, the listeners the game registers, the config that initReyun fetches,
 * version info and the pending order. The refreshUserInfo family fetches the profile and copies it
 * into userInfo. It then fires the login or switch listeners, reports to ReYun and closes SDK
 * activities. For payment, the pay methods build a pay-page URL from the order data and
 * game_secret, and checkOrder later turns the server's order status into payDoneHandler messages.
 */
package com.tormetra.android.ledu.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.android.ledu.gamesdk.api.LeduShareStatesListener;
import com.tormetra.android.ledu.gamesdk.api.LeduWXLoginSuccessListener;
import com.tormetra.android.ledu.gamesdk.api.LeduWXShareStatesListener;
import com.tormetra.android.ledu.gamesdk.api.OnExitAppListener;
import com.tormetra.android.ledu.gamesdk.api.OnLoginDoneListener;
import com.tormetra.android.ledu.gamesdk.api.OnLoginListener;
import com.tormetra.android.ledu.gamesdk.api.OnPayDoneListener;
import com.tormetra.android.ledu.gamesdk.api.OnPayNoBindListener;
import com.tormetra.android.ledu.gamesdk.api.OnRecordCoverListener;
import com.tormetra.android.ledu.gamesdk.api.OnStartGameListener;
import com.tormetra.android.ledu.gamesdk.api.OnSwitchAccountListener;
import com.tormetra.android.ledu.gamesdk.api.OnTryPlayListener;
import com.tormetra.android.ledu.gamesdk.api.OnWXPayStatusListener;
import com.tormetra.android.ledu.gamesdk.api.OnWxLoginListener;
import com.tormetra.android.ledu.gamesdk.database.LeduAccountDataBase;
import com.tormetra.android.ledu.gamesdk.entity.LeduOrderInfo;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.entity.LeduVersionInfo;
import com.tormetra.android.ledu.gamesdk.http.MDAsyncHttpResponseHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDActivateSDKMethod;
import com.tormetra.android.ledu.gamesdk.http.api.MDApiMethod;
import com.tormetra.android.ledu.gamesdk.http.api.MDAppStatusMethod;
import com.tormetra.android.ledu.gamesdk.http.api.MDCheckOrderMethod;
import com.tormetra.android.ledu.gamesdk.http.api.MDCreateRoleMethod;
import com.tormetra.android.ledu.gamesdk.http.api.MDReYunMethod;
import com.tormetra.android.ledu.gamesdk.http.api.MDUserInfoMethod;
import com.tormetra.android.ledu.gamesdk.service.LeduToolbarService;
import com.tormetra.android.ledu.gamesdk.ui.LeduAutoLoginActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduBindPhoneActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduChangePasswdActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduChangePhoneActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduChangeRealInfoActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduChangeRealInfoCheckActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduFeedbackActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduFindPasswdActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduForgetPasswdActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduForgetPasswdNoBindPhoneActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduLoginActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduNewFindPasswdActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduNewResetPasswdActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduPayWeb;
import com.tormetra.android.ledu.gamesdk.ui.LeduRegisterActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduResetPasswdActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduSetPasswdActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduSetPhonePasswdActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduShareActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduShowRealInfoActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduSwitchAccountActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduTipsDialog;
import com.tormetra.android.ledu.gamesdk.ui.LeduUserCenterActivity;
import com.tormetra.android.ledu.gamesdk.ui.LeduVersionUpdateActivity;
import com.tormetra.android.ledu.gamesdk.util.MDActivityManager;
import com.tormetra.android.ledu.gamesdk.util.MDHttpUtil;
import com.tormetra.android.ledu.gamesdk.util.MDLogger;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.tormetra.android.ledu.gamesdk.util.MDSharedPreferencesUtil;
import com.reyun.sdk.TrackingIO;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners the game registers are stored in plain fields and read back through getters, including
 * by the callbacks and parsers inside this class.
 */
public class LeduCommplatform {

	public OnWXPayStatusListener getOnWXPayStatusListener() {
		return onWXPayStatusListener;
	}

	public void setOnWXPayStatusListener(
			OnWXPayStatusListener onWXPayStatusListener) {
		this.onWXPayStatusListener = onWXPayStatusListener;
	}

	private OnWXPayStatusListener onWXPayStatusListener;
	public OnWxLoginListener getWxLoginListener() {
		return wxLoginListener;
	}

	public void setWxLoginListener(OnWxLoginListener wxLoginListener) {
		this.wxLoginListener = wxLoginListener;
	}

	private OnWxLoginListener wxLoginListener;

	public OnSwitchAccountListener getSwitchAccountListener() {
		return switchAccountListener;
	}

	public void setSwitchAccountListener(
			OnSwitchAccountListener switchAccountListener) {
		this.switchAccountListener = switchAccountListener;
	}

	public OnPayDoneListener getPayDoneListener() {
		return payDoneListener;
	}

	public void setPayDoneListener(OnPayDoneListener payDoneListener) {
		this.payDoneListener = payDoneListener;
	}

	public OnLoginDoneListener getLoginDoneListener() {
		return loginDoneListener;
	}

	/**
	 * Only stores the listener despite the name. The parseUserInfoData variants call it when a
	 * profile fetch succeeds with isLogin true.
	 */
	public void loginDone(OnLoginDoneListener loginDoneListener) {
		this.loginDoneListener = loginDoneListener;
	}

	public OnPayNoBindListener getPayNoBindListener() {
		return payNoBindListener;
	}

	/**
	 * Only stores the listener. pay and payNew register one here when the user has no bound
	 * mobile.
	 */
	public void payNoBind(OnPayNoBindListener payNoBindListener) {
		this.payNoBindListener = payNoBindListener;
	}

	public OnRecordCoverListener getRecordCoverListener() {
		return recordCoverListener;
	}

	/**
	 * Stores the listener and nothing else.
	 */
	public void recordCover(OnRecordCoverListener recordCoverListener) {
		this.recordCoverListener = recordCoverListener;
	}

	public OnTryPlayListener getTryPlayListener() {
		return tryPlayListener;
	}

	/**
	 * Stores the listener and nothing else.
	 */
	public void tryPlay(OnTryPlayListener tryPlayListener) {
		this.tryPlayListener = tryPlayListener;
	}

	private static final String sdkVersion = "1";

	/**
	 * Static but assigned in the constructor from the class name, so it stays empty until the
	 * first instance exists. The pay paths pass it to MDLogger.
	 */
	private static String TAG = "";

	/**
	 * The context from the first getInstance call. It need not be an Activity, which is why every
	 * startActivity on it adds FLAG_ACTIVITY_NEW_TASK.
	 */
	public Context context = null;

	/**
	 * Written only by pay and payNew on the no-mobile branch, together with otherOrderInfo.
	 */
	public Context otherContext = null;

	private static LeduCommplatform instance = null;

	private LeduVersionInfo versionInfo;

	private String token;

	private String mobile;

	/**
	 * Holds the activity stored by checkUpdateAndLogin and set to null by checkUpdate. It is
	 * exposed through getLoginLoadingDialogBackground.
	 */
	private Activity loginLoadingDialogBackground;

	/**
	 * Null until initSdk runs. checkUpdate, checkUpdateAndLogin, exitApp and the ReYun helpers
	 * call methods on it, so initSdk has to come first.
	 */
	private LeduAppInfo mdGameSdkSettings = null;

	/**
	 * Starts as an empty LeduUserInfo and is replaced by a new empty one on logout. The
	 * parseUserInfoData variants fill it in place, field by field.
	 */
	private LeduUserInfo userInfo;

	/**
	 * The order handed to pay or payNew for a user without a mobile. payDoneHandler passes it to
	 * every payDoneCallBack.
	 */
	private LeduOrderInfo otherOrderInfo;

	private OnLoginListener onLoginListener;


	private LeduShareStatesListener leduShareStatesListener;

	private LeduWXShareStatesListener leduWXShareStatesListener;

	public LeduWXShareStatesListener getLeduWXShareStatesListener() {
		return leduWXShareStatesListener;
	}

	public void setLeduWXShareStatesListener(LeduWXShareStatesListener leduWXShareStatesListener) {
		this.leduWXShareStatesListener = leduWXShareStatesListener;
	}

	public LeduWXLoginSuccessListener getLeduWXLoginSuccessListener() {
		return leduWXLoginSuccessListener;
	}

	public void setLeduWXLoginSuccessListener(LeduWXLoginSuccessListener leduWXLoginSuccessListener) {
		this.leduWXLoginSuccessListener = leduWXLoginSuccessListener;
	}

	private LeduWXLoginSuccessListener leduWXLoginSuccessListener;

	/**
	 * All the qq, weixin and reyun values below are filled by initReyun from game_other_cfg. Code
	 * that reads an open state compares it with "1".
	 */
	private String qqOpenState;

	private String qqAppId;
	private String qqAppKey;

	private String weixinOpenState;

	private String weixinAppId;
	private String weixinAppKey;

	private String reyunOpenState;

	/**
	 * Read only in the status-6 branch of checkOrder, which clears it after use.
	 */
	private String payStatus;

	private OnSwitchAccountListener switchAccountListener;

	private OnPayDoneListener payDoneListener;

	private OnLoginDoneListener loginDoneListener;

	private OnPayNoBindListener payNoBindListener;

	private OnRecordCoverListener recordCoverListener;

	private OnTryPlayListener tryPlayListener;

	private OnStartGameListener startGameListener;

	private String uaString;

	/**
	 * Each refresh method writes this before posting and its callback reads it when the reply
	 * arrives. A callback therefore sees the value from the most recent refresh call.
	 */
	private boolean isLogin_state;

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Runs once, through getInstance. It records the context, starts an empty session and builds
	 * payDoneHandler.
	 */
	LeduCommplatform(Context context) {
		this.context = context;
		this.userInfo = new LeduUserInfo();
		TAG = getClass().getName();
		// The no-argument Handler binds to the looper of the thread running this constructor, so
		// pay callbacks run on that thread. Message what values 1 to 4 pass straight through as
		// the result code with otherOrderInfo. Other values, or no listener, are dropped.
		payDoneHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getPayDoneListener() != null) {
					switch (msg.what) {
					case 1:
						getPayDoneListener().payDoneCallBack(1,
								getOtherOrderInfo());
						break;
					case 2:
						getPayDoneListener().payDoneCallBack(2,
								getOtherOrderInfo());
						break;
					case 3:
						getPayDoneListener().payDoneCallBack(3,
								getOtherOrderInfo());
						break;
					case 4:
						getPayDoneListener().payDoneCallBack(4,
								getOtherOrderInfo());
						break;
					}
				}
			}
		};
	}

	public void checkOrder(String order_id, final Activity act) {
		MDCheckOrderMethod m = new MDCheckOrderMethod();
		// The request takes uuid and ssid from shared preferences, not from userInfo.
		String uuid = (String) MDSharedPreferencesUtil.getParam(getContext(),
				"uuid", "");
		String ssid = (String) MDSharedPreferencesUtil.getParam(getContext(),
				"ssid", "");
		m.uuid = uuid;
		m.ssid = ssid;
		m.order_id = order_id;
		// Every outcome ends in finishAllActivity. A non-200 reply shows the server msg first. A
		// parse failure or a missing data object just closes. onFailure closes without calling the
		// pay listener.
		m.post(getContext(), new MDAsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				JSONObject jo = null;
				try {
					jo = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jo != null) {
					int code = jo.optInt("code");
					if (code != 200) {
						Toast.makeText(getContext(), jo.optString("msg"),
								Toast.LENGTH_SHORT).show();
						MDActivityManager.getAppManager().finishAllActivity();
						return;
					} else {
						JSONObject data = jo.optJSONObject("data");
						if (data != null) {
							int status = data.optInt("status");
							// Server status maps to a handler message as follows: 0 gives 1, 1
							// gives 2, and any value other than 0, 1 or 6 gives 3. For example,
							// status 1 ends as payDoneCallBack(2, order).
							switch (status) {
							case 0:
								payDoneHandler.sendEmptyMessage(1);
								break;
							case 1:
								payDoneHandler.sendEmptyMessage(2);
								break;
							case 6:
								// Status 6 defers to payStatus: "1" sends 4, "2" sends 2, "0"
								// sends 1, and anything else, null included, sends 3. The
								// literal-first equals calls keep a null payStatus from throwing.
								if ("1".equals(payStatus)) {
									payDoneHandler.sendEmptyMessage(4);
								} else if ("2".equals(payStatus)) {
									payDoneHandler.sendEmptyMessage(2);
								} else if ("0".equals(payStatus)) {
									payDoneHandler.sendEmptyMessage(1);
								} else {
									payDoneHandler.sendEmptyMessage(3);
								}
								// Clearing payStatus means a later status-6 reply falls to message
								// 3 unless payStatus is set again.
								setPayStatus("");
								break;
							default:
								payDoneHandler.sendEmptyMessage(3);
								break;
							}
						}
					}
				}
				MDActivityManager.getAppManager().finishAllActivity();
			}

			@Override
			public void onFailure(Throwable error) {
				MDActivityManager.getAppManager().finishAllActivity();
			}
		});
	}


	/**
	 * 支付结果处理控制变量
	 */
	public Handler payDoneHandler = null;

	/**
	 * A static method to make sure that only one instance is used in the game project.
	 */
	public static LeduCommplatform getInstance(Context context) {
		// Creates the instance lazily. Only the first call's context is kept; later calls return
		// the same object and ignore their argument.
		if (instance == null) {
			instance = new LeduCommplatform(context);
		}
		return instance;
	}

	/**
	 * Stores the settings object. Several flows read isNeedToolbar, isIgnoreUpdate and isNeedReyun
	 * from it later.
	 */
	public void initSdk(LeduAppInfo mdGameSdkSettings) {
		this.mdGameSdkSettings = mdGameSdkSettings;
	}

	/**
	 * Only stores the listener, which getStartGameListener returns.
	 */
	public void startGame(OnStartGameListener listener) {
		this.startGameListener = listener;
	}
	public OnStartGameListener getStartGameListener() {
		return startGameListener;
	}

	public LeduAppInfo getMdGameSdkSettings() {
		return mdGameSdkSettings;
	}

	public void startToolbarService() {
		// Uses the application context from LeduGameSdkApplication rather than the stored context.
		Intent toolbarIntent = new Intent(LeduGameSdkApplication.getApplication().getApplicationContext() ,LeduToolbarService.class);
		LeduGameSdkApplication.getApplication().getApplicationContext().startService(toolbarIntent);
	}

	public void showToolbar() {
		// Sends message 4 to the service's static handler. If the service has not created that
		// handler yet, the call does nothing.
		if (LeduToolbarService.toolbarHandler != null) {
			LeduToolbarService.toolbarHandler.sendEmptyMessage(4);
		}
	}

	public void hideToolbar() {
		// Sends message 3 to the same static handler, under the same null guard as showToolbar.
		if (LeduToolbarService.toolbarHandler != null) {
			LeduToolbarService.toolbarHandler.sendEmptyMessage(3);
		}
	}

	public  void showWelcome() {
		// Does nothing when the show name is empty.
		String nickName = LeduCommplatform.getInstance(
				LeduGameSdkApplication.getApplication()).getUserInfo()
				.getShowName();
		if (!TextUtils.isEmpty(nickName)) {
			View layout = LayoutInflater.from(
					LeduGameSdkApplication.getApplication().getApplicationContext())
					.inflate(MDResourceUtil.getLayout(
							LeduGameSdkApplication.getApplication(),
							"md_welcome_tips"), null);
			TextView text = (TextView) layout.findViewById(MDResourceUtil.getId(
					LeduGameSdkApplication.getApplication(), "md_tips_tv"));
			// The text is the welcome_dear string, then the name, then the welcome string. It is
			// shown in a long custom-view toast at the top centre.
			text.setText(LeduGameSdkApplication
					.getApplication()
					.getApplicationContext()
					.getResources()
					.getString(
							MDResourceUtil.getString(
									LeduGameSdkApplication.getApplication(),
									"welcome_dear"))
					+ nickName
					+ LeduGameSdkApplication
							.getApplication()
							.getApplicationContext()
							.getResources()
							.getString(
									MDResourceUtil.getString(
											LeduGameSdkApplication
													.getApplication(),
											"welcome")));
			Toast toast = new Toast(LeduGameSdkApplication.getApplication()
					.getApplicationContext());
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
	}

	public void openUserCenter() {
		// Does nothing when no user is logged in.
		if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
				.getUserInfo().isLogin()) {
			Intent intent = new Intent();
			intent.setClass(context, LeduUserCenterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public void openFeedback() {
		Intent intent = new Intent();
		intent.setClass(context, LeduFeedbackActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void changePhone() {
		// Opens only when userInfo already has a bound phone number. With an empty one, nothing
		// happens.
		if (!TextUtils.isEmpty(LeduCommplatform
				.getInstance(LeduGameSdkApplication.getApplication())
				.getUserInfo().getBindPhoneNum())) {
			Intent intent = new Intent();
			intent.setClass(context, LeduChangePhoneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public void bindPhone() {
		Intent intent = new Intent();
		intent.setClass(context, LeduBindPhoneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void setBind() {
		// Opens registration with isTourist=true. pay and payNew call this for tourist accounts
		// instead of opening the pay page.
		Intent intent = new Intent();
		intent.setClass(context, LeduRegisterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isTourist", true);
		context.startActivity(intent);
	}

	public void setPhonePassword() {
		Intent intent = new Intent();
		intent.setClass(context, LeduSetPhonePasswdActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void setPhonePasswordTourist() {
		// Opens the same screen as setPhonePassword, with isTourist=true added.
		Intent intent = new Intent();
		intent.setClass(context, LeduSetPhonePasswdActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isTourist", true);
		context.startActivity(intent);
	}

	public void UserNameRegister() {
		// Builds the same intent as Register.
		Intent intent = new Intent();
		intent.setClass(context, LeduRegisterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void Register() {
		Intent intent = new Intent();
		intent.setClass(context, LeduRegisterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}


	public void changePasswd() {
		Intent intent = new Intent();
		intent.setClass(context, LeduChangePasswdActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void setPasswdNew() {
		// Users with a mobile go to the new find-password screen. Everyone else gets
		// LeduTipsDialog with action 29.
		if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
				.getUserInfo().isHasMobile()) {
			Intent intent = new Intent();
			intent.setClass(context, LeduNewFindPasswdActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, LeduTipsDialog.class);
			intent.putExtra("action", 29);
			context.startActivity(intent);
		}
	}

	public void switchAccount() {
		// A logged-in user gets the switch-account screen. Otherwise this does the same as
		// goLogin.
		if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
				.getUserInfo().isLogin()) {
			Intent intent = new Intent();
			intent.setClass(context, LeduSwitchAccountActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			// isActivate only starts an asynchronous request, so the login screen opens without
			// waiting for its reply.
			isActivate();

			String uuid = (String) MDSharedPreferencesUtil.getParam(context,
					"uuid", "");
			// The saved uuid preference picks the screen: empty goes to LeduLoginActivity,
			// non-empty to LeduAutoLoginActivity.
			if (TextUtils.isEmpty(uuid)) {
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(context, LeduLoginActivity.class);
				context.startActivity(i);

			} else {
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(context, LeduAutoLoginActivity.class);
				context.startActivity(i);
			}
		}
	}

	public void accountLogin() {
		Intent intent = new Intent();
		intent.setClass(context, LeduLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void bindAccount() {
		// Acts only for tourist accounts, opening LeduTipsDialog with action 27 from the
		// application context.
		if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
				.getUserInfo().isTourist()) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(LeduGameSdkApplication.getApplication(), LeduTipsDialog.class);
			intent.putExtra("action", 27);
			LeduGameSdkApplication.getApplication().startActivity(intent);
		}
	}

	public void realInfo() {
		// Acts only when the profile has no real-name info, opening LeduTipsDialog with action 28.
		if (!LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
				.getUserInfo().isHasRealInfo()) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(LeduGameSdkApplication.getApplication(), LeduTipsDialog.class);
			intent.putExtra("action", 28);
			LeduGameSdkApplication.getApplication().startActivity(intent);
		}
	}

	public void setPasswd() {
		Intent intent = new Intent();
		intent.setClass(context, LeduSetPasswdActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The check screen verifies the bound phone, so users without one bind a phone first.
	 */
	public void changeRealInfo() {
		if (!getUserInfo().isHasMobile()) {
			bindPhone();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(context, LeduChangeRealInfoCheckActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void showRealInfo() {
		Intent intent = new Intent();
		intent.setClass(context, LeduShowRealInfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void forgetPasswd() {
		Intent intent = new Intent();
		intent.setClass(context, LeduForgetPasswdActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void forgetPasswdNoBindPhone() {
		Intent intent = new Intent();
		intent.setClass(context, LeduForgetPasswdNoBindPhoneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void findPasswd(String platform_user_name, String mobile) {
		Intent intent = new Intent();
		intent.setClass(context, LeduFindPasswdActivity.class);
		// Both values go to the screen unchanged as string extras.
		intent.putExtra("platform_user_name", platform_user_name);
		intent.putExtra("mobile", mobile);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}


	public void resetPasswd(String platform_user_name, String pwd_token) {
		Intent intent = new Intent();
		intent.setClass(context, LeduResetPasswdActivity.class);
		intent.putExtra("platform_user_name", platform_user_name);
		// pwd_token is forwarded as it was received; this method does not check it.
		intent.putExtra("pwd_token", pwd_token);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void resetPasswdNew(String pwd_token) {
		Intent intent = new Intent();
		intent.setClass(context, LeduNewResetPasswdActivity.class);
		intent.putExtra("pwd_token", pwd_token);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void exitApp(final Context mContext, final OnExitAppListener listener) {
		// The same toolbar intent is used to stop the service from the logout and exit handlers.
		final Intent toolbarIntent = new Intent(mContext, LeduToolbarService.class);
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.setCanceledOnTouchOutside(false);
		// show() is called before window.setContentView so that the custom layout replaces the
		// content AlertDialog installs when it is shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(MDResourceUtil.getLayout("md_exit_dialog"));
		TextView title = (TextView) window.findViewById( MDResourceUtil.getId("md_title"));
		ImageView back_btn = (ImageView) window.findViewById(MDResourceUtil.getId("md_back_btn"));
		ImageView close_btn = (ImageView) window.findViewById(MDResourceUtil.getId("md_close_btn"));
		TextView info = (TextView) window.findViewById(MDResourceUtil.getId("exit_app_tv"));
		Button bind_btn = (Button) window.findViewById(MDResourceUtil.getId("exit_bind_phone_btn"));
		Button logout_btn = (Button) window.findViewById(MDResourceUtil.getId("exit_logout_btn"));
		Button exit_btn = (Button) window.findViewById(MDResourceUtil.getId("exit_btn"));

		title.setText(mContext.getResources().getString(
				MDResourceUtil.getString("exit_app_title")));
		back_btn.setVisibility(View.GONE);
		// Both branches hide the bind and logout buttons and show exit. Login state decides only
		// whether exit_app_tv is visible.
		if (!LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
				.getUserInfo().isLogin()) {
			info.setVisibility(View.VISIBLE);
			bind_btn.setVisibility(View.GONE);
			logout_btn.setVisibility(View.GONE);
			exit_btn.setVisibility(View.VISIBLE);
		} else {
			info.setVisibility(View.GONE);
			bind_btn.setVisibility(View.GONE);
			logout_btn.setVisibility(View.GONE);
			exit_btn.setVisibility(View.VISIBLE);
		}

		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

		bind_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindPhone();
				dlg.cancel();
			}
		});

		logout_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps run in this order: close the dialog, remove the saved uuid, reset
				// userInfo, stop the toolbar if settings need it, close SDK activities, end ReYun,
				// then call the game. Removing uuid makes the next goLogin open the login screen
				// instead of auto-login.
				dlg.cancel();
				MDSharedPreferencesUtil.removeParam(mContext, "uuid");

				LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
						.setUserInfo(new LeduUserInfo());

				if (LeduCommplatform
						.getInstance(LeduGameSdkApplication.getApplication())
						.getMdGameSdkSettings().isNeedToolbar()) {
					mContext.stopService(toolbarIntent);
				}
				MDActivityManager.getAppManager().finishAllActivity();

				exitReyun();

				listener.exitAppCallBack();
			}
		});

		exit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the same shutdown as logout, but keeps the saved uuid and the current
				// userInfo.
				dlg.cancel();
				if (LeduCommplatform
						.getInstance(LeduGameSdkApplication.getApplication())
						.getMdGameSdkSettings().isNeedToolbar()) {
					mContext.stopService(toolbarIntent);
				}
				MDActivityManager.getAppManager().finishAllActivity();
				exitReyun();
				listener.exitAppCallBack();
			}
		});
	}

	/**
	 * Shared by goLoginPage and goUpdatePage. The caller's context may be a non-Activity, hence
	 * NEW_TASK.
	 */
	private void goPage(Context mContext, Class<?> cls) {
		Intent i = new Intent();
		i.setClass(mContext, cls);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

	public void goLoginPage(Context mContext) {
		goPage(mContext, LeduLoginActivity.class);
	}

	public void goUpdatePage(Context mContext) {
		goPage(mContext, LeduVersionUpdateActivity.class);
	}

	/**
	 * A null versionInfo is treated like a forced update: the update page opens unless
	 * ignoreUpdate is set. forceUpdate 0 and unknown values do nothing. The game activity that
	 * checkUpdateAndLogin stored is cleared, so the update page does not go on to login.
	 */
	public void checkUpdate(Activity activity) {
		LeduVersionInfo versionInfo = LeduCommplatform.getInstance(context)
				.getVersionInfo();
		setLoginLoadingDialogBackground(null);
		if (versionInfo != null) {
			int force = versionInfo.getForceUpdate();
			switch (force) {
			case 0:
				break;
			case 1:
			case 2:
				if (!getMdGameSdkSettings().isIgnoreUpdate()) {
					goUpdatePage(context);
				}
				break;
			default:
				break;
			}
		} else {
			if (!getInstance(context).getMdGameSdkSettings().isIgnoreUpdate()) {
				goUpdatePage(context);
			}
		}
	}

	/**
	 * The activity is stored as the loading background before branching. forceUpdate 0 logs in
	 * directly. Values 1 and 2 open the update page unless updates are ignored, in which case
	 * login goes ahead; the update page goes on to login when it closes on answer 0 or a skip.
	 * Any other value does nothing, and login does not start.
	 */
	public void checkUpdateAndLogin(final Activity activity) {
		LeduVersionInfo versionInfo = LeduCommplatform.getInstance(context)
				.getVersionInfo();
		setLoginLoadingDialogBackground(activity);
		if (versionInfo != null) {
			int force = versionInfo.getForceUpdate();
			switch (force) {
			case 0:
				goLogin(activity);
				break;
			case 1:
			case 2:
				if (!getMdGameSdkSettings().isIgnoreUpdate()) {
					goUpdatePage(context);
				} else {
					goLogin(activity);
				}
				break;
			default:
				break;
			}
		} else {
			if (!getInstance(context).getMdGameSdkSettings().isIgnoreUpdate()) {
				goUpdatePage(context);
			} else {
				goLogin(activity);
			}

		}
	}

	public void goLogin(Activity act) {
		// Starts activation without waiting for it, then branches on the saved uuid in the same
		// way as switchAccount.
		isActivate();

		String uuid = (String) MDSharedPreferencesUtil.getParam(context,
				"uuid", "");
		// An empty uuid goes to LeduLoginActivity, and any saved value goes to
		// LeduAutoLoginActivity. The logout in exitApp clears this value.
		if (TextUtils.isEmpty(uuid)) {
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClass(context, LeduLoginActivity.class);
			context.startActivity(i);

		} else {
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClass(context, LeduAutoLoginActivity.class);
			context.startActivity(i);
		}
	}

	public void goLoginNew(Context act) {
		// Follows the same branching as switchAccount: logged-in users switch, others go through
		// activation and the uuid check.
		if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
				.getUserInfo().isLogin()) {
			Intent intent = new Intent();
			intent.setClass(context, LeduSwitchAccountActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			isActivate();

			String uuid = (String) MDSharedPreferencesUtil.getParam(context,
					"uuid", "");
			if (TextUtils.isEmpty(uuid)) {
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(context, LeduLoginActivity.class);
				context.startActivity(i);

			} else {
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(context, LeduAutoLoginActivity.class);
				context.startActivity(i);
			}
		}
	}

	public void goShare(HashMap<String, String> shareParams) {
		// When no user is logged in, it opens LeduTipsDialog with action 21 and never reads
		// shareParams.
		if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
				.getUserInfo().isLogin()) {
			Intent intent = new Intent();
			intent.setClass(context, LeduShareActivity.class);
			// Seven fixed keys are copied into extras. A key missing from the map becomes a null
			// extra.
			intent.putExtra("shareContentType",
					shareParams.get("shareContentType"));
			intent.putExtra("shareTitle", shareParams.get("shareTitle"));
			intent.putExtra("shareContent", shareParams.get("shareContent"));
			intent.putExtra("shareTargetUrl", shareParams.get("shareTargetUrl"));
			intent.putExtra("shareImg", shareParams.get("shareImg"));
			intent.putExtra("shareMusicUrl", shareParams.get("shareMusicUrl"));
			intent.putExtra("shareAppName", shareParams.get("shareAppName"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Intent i = new Intent();
			i.setClass(LeduGameSdkApplication.getApplication(),
					LeduTipsDialog.class);
			i.putExtra("action", 21);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LeduGameSdkApplication.getApplication().startActivity(i);
		}
	}

	public static String getUserAgentString(Context ctx) {
		// Builds a throwaway WebView only to read its default user-agent. WebView has to be
		// created on the main thread, so callers must run there.
		WebView webview = new WebView(ctx);
		webview.layout(0, 0, 0, 0);
		WebSettings settings = webview.getSettings();
		String ua = settings.getUserAgentString();
		Log.i("UA",ua);
		return ua;
	}

	public void initReyun() {
		// Caches the user agent, then fetches game config. A non-200 reply shows msg, and a failed
		// request or a parse error leaves all earlier values in place.
		setUaString(getUserAgentString(getContext()));
		MDReYunMethod m = new MDReYunMethod();
		m.post(new MDAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				JSONObject jo = null;
				try {
					jo = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jo != null) {
					int code = jo.optInt("code");
					if (code != 200) {
						Toast.makeText(context, jo.optString("msg"),
								Toast.LENGTH_SHORT).show();
					} else {
						JSONObject joData = jo.optJSONObject("data");
						if (joData != null) {
							JSONObject game_other_cfg = joData
									.optJSONObject("game_other_cfg");
							if (game_other_cfg != null) {
								String reyunOpenState = game_other_cfg
										.optString("ad_stat_open");
								String qqOpenState = game_other_cfg
										.optString("qq_open");
								String weixinOpenState = game_other_cfg
										.optString("weixin_open");
								// qq credentials are decoded only when qq_open is "1". weixin
								// credentials are decoded whenever the key is present, whatever
								// weixin_open says.
								if ("1".equals(qqOpenState)) {
									String qqAppId = game_other_cfg
											.optString("qq_app");
									qqAppId = baseDecode(qqAppId);
									setQQAppId(qqAppId);
									String qqAppSecret = game_other_cfg
											.optString("qq_app_key");
									qqAppSecret = baseDecode(qqAppSecret);
									setQQAppKey(qqAppSecret);
								}
								String weixinAppId = game_other_cfg
										.optString("weixin_app");
								// optString yields "" for a missing key
								if (!TextUtils.isEmpty(weixinAppId)) {
									weixinAppId = baseDecode(weixinAppId);
									setWeixinAppId(weixinAppId);
								}
								String weixinAppSecret = game_other_cfg
										.optString("weixin_app_key");
								if (!TextUtils.isEmpty(weixinAppSecret)) {
									weixinAppSecret = baseDecode(weixinAppSecret);
									setWeixinAppKey(weixinAppSecret);
								}
								// Open states are stored even when empty, so a key missing from
								// the reply overwrites an earlier value with "".
								setQQOpenState(qqOpenState);
								setReyunOpenState(reyunOpenState);
								setWeixinOpenState(weixinOpenState);
								// TrackingIO starts only when ad_stat_open is "1". It gets the
								// decoded ad_stat_app_key and an empty channel id.
								if ("1".equals(reyunOpenState)) {
									String appkey = game_other_cfg
											.optString("ad_stat_app_key");
									appkey = baseDecode(appkey);
									TrackingIO.initWithKeyAndChannelId(context,
											appkey, "");
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
			}
		});
	}

	// Decodes Base64 and strips the 6-character padding on each side
	private String baseDecode(String str) {
		// new String uses the platform default charset. Bad Base64 makes decode throw
		// IllegalArgumentException. Decoded text under 12 characters makes substring throw,
		// because 6 are cut from each end. initReyun catches neither.
		String s = new String(Base64.decode(str, Base64.DEFAULT));
		return s.substring(6, s.length() - 6);
	}


	private void setRegisterWithReyun() {
		// Both ReYun hooks need isNeedReyun in local settings and reyunOpenState "1" from the
		// server; either one alone skips the call.
		if (LeduCommplatform.getInstance(context).getMdGameSdkSettings()
				.isNeedReyun()) {
			if ("1".equals(reyunOpenState)) {
				TrackingIO
						.setRegisterWithAccountID(userInfo.getUserName());
			}
		}
	}

	private void setLoginWithReyun() {
		if (LeduCommplatform.getInstance(context).getMdGameSdkSettings()
				.isNeedReyun()) {
			if ("1".equals(reyunOpenState)) {
				TrackingIO.setLoginSuccessBusiness(userInfo.getUserName());
			}
		}
	}

	private void recordWithReyun() {
		// Runs after userInfo is refreshed, so the userName sent is the one from the latest
		// profile. Register and login are both reported on every successful fetch.
		setRegisterWithReyun();
		setLoginWithReyun();
	}

	private void exitReyun() {
		// Uses the same two-switch check as the other ReYun hooks.
		if (LeduCommplatform.getInstance(context).getMdGameSdkSettings()
				.isNeedReyun()) {
			if ("1".equals(reyunOpenState)) {
				TrackingIO.exitSdk();
			}
		}
	}

	private void isActivate() {
		// The LeduSDKActivate flag is set only after a 200 reply. Failures and other codes leave
		// it false, so the next login path posts again.
		Boolean isLeduSDKActivate = (Boolean) MDSharedPreferencesUtil.getParam(context,
				"LeduSDKActivate", false);
		if (!isLeduSDKActivate) {
			MDActivateSDKMethod m = new MDActivateSDKMethod();
			m.post(new MDAsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					JSONObject jo = null;
					try {
						jo = new JSONObject(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jo != null) {
						int code = jo.optInt("code");
						if (code == 200) {
							MDSharedPreferencesUtil.setParam(context,
									"LeduSDKActivate", true);
						}
					}
				}

				@Override
				public void onFailure(Throwable error) {
				}
			});
		}
	}

	public void createRole(HashMap<String, String> params) {
		// Sends only role_name from params, plus the session uuid and ssid. Both reply callbacks
		// are empty.
		MDCreateRoleMethod m = new MDCreateRoleMethod();
		m.uuid = userInfo.getUuid();
		m.ssid = userInfo.getSsid();
		m.role_name = params.get("role_name");
		m.post(new MDAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
			}

			@Override
			public void onFailure(Throwable error) {
			}
		});
	}

	public LeduUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(LeduUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void addAccountLogin(LeduUserInfo userInfo) {
		// Upserts the account into the local account_list table, keyed by uuid. It also removes
		// other rows with the same platform user name and/or mobile, so each identity is kept
		// under one uuid.
		LeduAccountDataBase helper = new LeduAccountDataBase(context);

		SQLiteDatabase db = helper.getWritableDatabase();
		String account_tb = "account_list";
		String selectSql = "select * from " + account_tb;
		String whereSql = " uuid=?";

		Cursor c = db.rawQuery(selectSql + " where " + whereSql,
				new String[] { userInfo.getUuid() });

		// An existing uuid updates every column except uuid, then deletes other uuids that match.
		if (c.getCount() > 0) {

			ContentValues values = new ContentValues();
			values.put("userName", userInfo.getUserName());
			// expireTime is stored as text through string concatenation. The two flags are stored
			// as 1 or 0.
			values.put("expireTime", (userInfo.getExpireTime() + ""));
			values.put("hasMobile", (userInfo.isHasMobile() ? 1 : 0));
			values.put("hasRealInfo", (userInfo.isHasRealInfo() ? 1 : 0));
			values.put("realName", userInfo.getRealName());
			values.put("idCard", userInfo.getIdCard());
			values.put("mobile", userInfo.getBindPhoneNum());
			values.put("platformUserName", userInfo.getPlatformUserName());
			values.put("ssid", userInfo.getSsid());
			values.put("showName", userInfo.getShowName());
			values.put("showNameType", userInfo.getShowNameType());
			values.put("headimg", userInfo.getHeadimg());
			values.put("nickname", userInfo.getNickname());

			db.update(account_tb, values, whereSql,
					new String[] { userInfo.getUuid() });

			// Matching works like this: with both names set, rows must share the pair; with only
			// mobile, the same mobile; with only the user name, the same name. With both empty,
			// nothing is deleted. For example, user "abc" with mobile "" deletes other rows whose
			// platformUserName is "abc".
			if (!userInfo.getPlatformUserName().equals("")
					&& !userInfo.getBindPhoneNum().equals("")) {
				db.delete(
						account_tb,
						" uuid!=? and (platformUserName=? and mobile=?)",
						new String[] { userInfo.getUuid(),
								userInfo.getPlatformUserName(),
								userInfo.getBindPhoneNum() });
			} else if (userInfo.getPlatformUserName().equals("")
					&& !userInfo.getBindPhoneNum().equals("")) {
				db.delete(account_tb, " uuid!=? and mobile=?", new String[] {
						userInfo.getUuid(), userInfo.getBindPhoneNum() });
			} else if (!userInfo.getPlatformUserName().equals("")
					&& userInfo.getBindPhoneNum().equals("")) {
				db.delete(account_tb, " uuid!=? and platformUserName=?",
						new String[] { userInfo.getUuid(),
								userInfo.getPlatformUserName() });
			}

		} else {

			// For a new uuid, matching rows are deleted before the insert. No uuid filter is
			// needed because this uuid is not in the table yet.
			if (!userInfo.getPlatformUserName().equals("")
					&& !userInfo.getBindPhoneNum().equals("")) {
				db.delete(account_tb, " platformUserName=? and mobile=?",
						new String[] { userInfo.getPlatformUserName(),
								userInfo.getBindPhoneNum() });
			} else if (userInfo.getPlatformUserName().equals("")
					&& !userInfo.getBindPhoneNum().equals("")) {
				db.delete(account_tb, " mobile=?",
						new String[] { userInfo.getBindPhoneNum() });
			} else if (!userInfo.getPlatformUserName().equals("")
					&& userInfo.getBindPhoneNum().equals("")) {
				db.delete(account_tb, " platformUserName=?",
						new String[] { userInfo.getPlatformUserName() });
			}

			ContentValues values = new ContentValues();
			values.put("userName", userInfo.getUserName());
			values.put("expireTime", (userInfo.getExpireTime() + ""));
			values.put("hasMobile", (userInfo.isHasMobile() ? 1 : 0));
			values.put("hasRealInfo", (userInfo.isHasRealInfo() ? 1 : 0));
			values.put("realName", userInfo.getRealName());
			values.put("idCard", userInfo.getIdCard());
			values.put("mobile", userInfo.getBindPhoneNum());
			values.put("platformUserName", userInfo.getPlatformUserName());
			values.put("uuid", userInfo.getUuid());
			values.put("ssid", userInfo.getSsid());
			values.put("showName", userInfo.getShowName());
			values.put("showNameType", userInfo.getShowNameType());
			values.put("headimg", userInfo.getHeadimg());
			values.put("nickname", userInfo.getNickname());

			db.insert(account_tb, null, values);

		}

		// The cursor and database are closed on both branches. The helper opens a fresh database
		// on every call.
		c.close();
		db.close();

	}

	public void deleteAccountLogin(String uuid) {
		LeduAccountDataBase helper = new LeduAccountDataBase(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		String account_tb = "account_list";

		// A uuid with no row deletes nothing and raises no error.
		db.delete(account_tb, " uuid=?", new String[] { uuid });

		db.close();
	}

	public boolean hasLogin() {

		LeduAccountDataBase helper = new LeduAccountDataBase(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		String account_tb = "account_list";

		String selectSql = "select * from " + account_tb;

		// Returns true when any account row exists, whether or not a session is active now.
		Cursor c = db.rawQuery(selectSql, null);
		boolean has = c.getCount() > 0;
		c.close();
		db.close();
		return has;

	}

	public void refreshUserInfo(boolean isLogin) {
		// Fetches the profile using the uuid and ssid already in userInfo. isLogin true reports
		// through the loginDone listener, and false through the switch-account listener.
		this.isLogin_state = isLogin;
		MDUserInfoMethod m = new MDUserInfoMethod();
		m.uuid = userInfo.getUuid();
		m.ssid = userInfo.getSsid();
		m.post(new MDAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				parseUserInfoData(content, isLogin_state);
			}
		});
	}
	public void refreshTryplayUserInfo(boolean isLogin) {
		// Same request as refreshUserInfo, but the reply goes to the parser that opens no tourist
		// prompt.
		this.isLogin_state = isLogin;
		MDUserInfoMethod m = new MDUserInfoMethod();
		m.uuid = userInfo.getUuid();
		m.ssid = userInfo.getSsid();
		m.post(new MDAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				parseUserInfoDataTryplay(content, isLogin_state);
			}
		});
	}

	public void refreshUserInfoMobile(boolean isLogin) {
		// Same request. The mobile parser then always opens LeduChangeRealInfoActivity.
		this.isLogin_state = isLogin;
		MDUserInfoMethod m = new MDUserInfoMethod();
		m.uuid = userInfo.getUuid();
		m.ssid = userInfo.getSsid();
		m.post(new MDAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				parseUserInfoDataMobile(content, isLogin_state);
			}
		});
	}

	public void refreshUserInfoRealInfo(boolean isLogin) {
		this.isLogin_state = isLogin;
		MDUserInfoMethod m = new MDUserInfoMethod();
		m.uuid = userInfo.getUuid();
		m.ssid = userInfo.getSsid();
		m.post(new MDAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// finishAllActivity is called again after parsing. On a 200 reply the parser has
				// already called it, so this second call matters for non-200 or unparseable
				// replies.
				parseUserInfoData(content, isLogin_state);
				MDActivityManager.getAppManager().finishAllActivity();
			}
		});
	}

	public void refreshUserInfoReg(boolean isLogin) {
		this.isLogin_state = isLogin;
		MDUserInfoMethod m = new MDUserInfoMethod();
		m.uuid = userInfo.getUuid();
		m.ssid = userInfo.getSsid();
		m.post(new MDAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				parseUserInfoData(content, isLogin_state);
				// Runs even when the reply failed, and then checks whatever userInfo already held.
				// A profile without a mobile opens the bind-phone screen.
				if (!LeduCommplatform
						.getInstance(LeduGameSdkApplication.getApplication())
						.getUserInfo().isHasMobile()) {
					LeduCommplatform
							.getInstance(LeduGameSdkApplication.getApplication())
							.bindPhone();
				}
			}
		});
	}



	private void parseUserInfoData(String content, boolean isLogin) {
		// Content that cannot be parsed does nothing. A non-200 reply shows msg and reports switch
		// result 2 only when isLogin is false. A 200 reply without a data object does nothing.
		JSONObject jo = null;
		try {
			jo = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jo != null) {
			int code = jo.optInt("code");
			if (code != 200) {
				Toast.makeText(LeduGameSdkApplication.getApplication(),
						jo.optString("msg"), Toast.LENGTH_SHORT).show();
				if (!isLogin) {
					switchAccountDone(2, null);
				}
			} else {
				JSONObject joData = jo.optJSONObject("data");
				if (joData != null) {
					String platformUserName = joData
							.optString("platformUserName");
					String mobile = joData.optString("mobile");
					String userName = joData.optString("userName");
					// optInt gives the fallback 0 for missing or non-numeric values, so hasMobile
					// and hasRealInfo become true only for values that read as 1.
					int coin = joData.optInt("balance", 0);
					int hasMobile = joData.optInt("hasMobile", 0);
					int hasRealInfo = joData.optInt("hasRealInfo", 0);
					String realName = joData.optString("realName");
					String showName = joData.optString("showName");
					String showNameType = joData.optString("showNameType");
					String headimg = joData.optString("headimg");
					String nickname = joData.optString("nickname");
					String idCard = joData.optString("idCard");

					// userInfo is updated in place, and uuid, ssid and expireTime are left as they
					// were. Listeners get this same object, so later refreshes change what they
					// hold.
					userInfo.setHasMobile(hasMobile == 1 ? true : false);
					userInfo.setHasRealInfo(hasRealInfo == 1 ? true : false);
					userInfo.setRealName(realName);
					userInfo.setIdCard(idCard);
					userInfo.setPlatformUserName(platformUserName);
					userInfo.setBindPhoneNum(mobile);
					userInfo.setUserName(userName);
					userInfo.setShowName(showName);
					userInfo.setShowNameType(showNameType);
					userInfo.setHeadimg(headimg);
					userInfo.setNickname(nickname);
					userInfo.setCoin(coin);
					// Either loginDone or switch result 1 fires, never both. onLogin then fires in
					// either case.
					if (isLogin) {
						if (LeduCommplatform.getInstance(
								LeduGameSdkApplication.getApplication())
								.getLoginDoneListener() != null) {
							LeduCommplatform.getInstance(
									LeduGameSdkApplication.getApplication())
									.getLoginDoneListener()
									.LoginDoneCallBack(userInfo);
						}
					} else {
						switchAccountDone(1, userInfo);
					}

					if (LeduCommplatform.getInstance(
							LeduGameSdkApplication.getApplication())
							.getOnLoginListener() != null) {
						LeduCommplatform.getInstance(
								LeduGameSdkApplication.getApplication())
								.getOnLoginListener().loginSuccess(userInfo);
					}

					recordWithReyun();

					 MDActivityManager.getAppManager().finishAllActivity();

					// For tourists, LeduTipsDialog with action 27 is started after SDK activities
					// are closed.
					if (LeduCommplatform.getInstance(
							LeduGameSdkApplication.getApplication())
							.getUserInfo().isTourist()) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(LeduGameSdkApplication.getApplication(),
								LeduTipsDialog.class);
						intent.putExtra("action", 27);
						LeduGameSdkApplication.getApplication().startActivity(
								intent);
					}

				}
			}
		}
	}

	private void parseUserInfoDataTryplay(String content, boolean isLogin) {
		// Same steps as parseUserInfoData, except that no tourist prompt is opened.
		JSONObject jo = null;
		try {
			jo = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jo != null) {
			int code = jo.optInt("code");
			if (code != 200) {
				Toast.makeText(LeduGameSdkApplication.getApplication(),
						jo.optString("msg"), Toast.LENGTH_SHORT).show();
				if (!isLogin) {
					switchAccountDone(2, null);
				}
			} else {
				JSONObject joData = jo.optJSONObject("data");
				if (joData != null) {
					String platformUserName = joData
							.optString("platformUserName");
					String mobile = joData.optString("mobile");
					String userName = joData.optString("userName");
					int coin = joData.optInt("balance", 0);
					int hasMobile = joData.optInt("hasMobile", 0);
					int hasRealInfo = joData.optInt("hasRealInfo", 0);
					String realName = joData.optString("realName");
					String showName = joData.optString("showName");
					String showNameType = joData.optString("showNameType");
					String headimg = joData.optString("headimg");
					String nickname = joData.optString("nickname");
					String idCard = joData.optString("idCard");

					userInfo.setHasMobile(hasMobile == 1 ? true : false);
					userInfo.setHasRealInfo(hasRealInfo == 1 ? true : false);
					userInfo.setRealName(realName);
					userInfo.setIdCard(idCard);
					userInfo.setPlatformUserName(platformUserName);
					userInfo.setBindPhoneNum(mobile);
					userInfo.setUserName(userName);
					userInfo.setShowName(showName);
					userInfo.setShowNameType(showNameType);
					userInfo.setHeadimg(headimg);
					userInfo.setNickname(nickname);
					userInfo.setCoin(coin);
					if (isLogin) {
						if (LeduCommplatform.getInstance(
								LeduGameSdkApplication.getApplication())
								.getLoginDoneListener() != null) {
							LeduCommplatform.getInstance(
									LeduGameSdkApplication.getApplication())
									.getLoginDoneListener()
									.LoginDoneCallBack(userInfo);
						}
					} else {
						switchAccountDone(1, userInfo);
					}

					if (LeduCommplatform.getInstance(
							LeduGameSdkApplication.getApplication())
							.getOnLoginListener() != null) {
						LeduCommplatform.getInstance(
								LeduGameSdkApplication.getApplication())
								.getOnLoginListener().loginSuccess(userInfo);
					}

					recordWithReyun();

					 MDActivityManager.getAppManager().finishAllActivity();

				}
			}
		}
	}

	private void parseUserInfoDataMobile(String content, boolean isLogin) {
		// Same parsing and listener calls as parseUserInfoData. Here the tourist prompt comes
		// before ReYun and finishAllActivity.
		JSONObject jo = null;
		try {
			jo = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jo != null) {
			int code = jo.optInt("code");
			if (code != 200) {
				Toast.makeText(LeduGameSdkApplication.getApplication(),
						jo.optString("msg"), Toast.LENGTH_SHORT).show();
				if (!isLogin) {
					switchAccountDone(2, null);
				}
			} else {
				JSONObject joData = jo.optJSONObject("data");
				if (joData != null) {
					String platformUserName = joData
							.optString("platformUserName");
					String mobile = joData.optString("mobile");
					String userName = joData.optString("userName");
					int coin = joData.optInt("balance", 0);
					int hasMobile = joData.optInt("hasMobile", 0);
					int hasRealInfo = joData.optInt("hasRealInfo", 0);
					String realName = joData.optString("realName");
					String showName = joData.optString("showName");
					String showNameType = joData.optString("showNameType");
					String headimg = joData.optString("headimg");
					String nickname = joData.optString("nickname");
					String idCard = joData.optString("idCard");

					userInfo.setHasMobile(hasMobile == 1 ? true : false);
					userInfo.setHasRealInfo(hasRealInfo == 1 ? true : false);
					userInfo.setRealName(realName);
					userInfo.setIdCard(idCard);
					userInfo.setPlatformUserName(platformUserName);
					userInfo.setBindPhoneNum(mobile);
					userInfo.setUserName(userName);
					userInfo.setShowName(showName);
					userInfo.setShowNameType(showNameType);
					userInfo.setHeadimg(headimg);
					userInfo.setNickname(nickname);
					userInfo.setCoin(coin);
					if (isLogin) {
						if (LeduCommplatform.getInstance(
								LeduGameSdkApplication.getApplication())
								.getLoginDoneListener() != null) {
							LeduCommplatform.getInstance(
									LeduGameSdkApplication.getApplication())
									.getLoginDoneListener()
									.LoginDoneCallBack(userInfo);
						}
					} else {
						switchAccountDone(1, userInfo);
					}

					if (LeduCommplatform.getInstance(
							LeduGameSdkApplication.getApplication())
							.getOnLoginListener() != null) {
						LeduCommplatform.getInstance(
								LeduGameSdkApplication.getApplication())
								.getOnLoginListener().loginSuccess(userInfo);
					}

					if (LeduCommplatform.getInstance(
							LeduGameSdkApplication.getApplication())
							.getUserInfo().isTourist()) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(LeduGameSdkApplication.getApplication(),
								LeduTipsDialog.class);
						intent.putExtra("action", 27);
						LeduGameSdkApplication.getApplication().startActivity(
								intent);
					}

					recordWithReyun();

					 MDActivityManager.getAppManager().finishAllActivity();

					// Always opens last. It passes the token field, which stays null unless
					// setToken was called.
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(LeduGameSdkApplication.getApplication(),
							LeduChangeRealInfoActivity.class);
					intent.putExtra("token", token);
					LeduGameSdkApplication.getApplication().startActivity(
							intent);
				}
			}
		}
	}

	public void switchAccountDone(int result, LeduUserInfo userInfo) {

		if (getSwitchAccountListener() != null) {
			getSwitchAccountListener().switchAccountCallBack(result, userInfo);
		}
	}

	public void pay(final Context activity, LeduOrderInfo orderInfo) {
		// Handles three cases. Tourists go to registration and no pay page opens. Users without a
		// mobile get the action-21 prompt and a payNoBind listener. Everyone else opens LeduPayWeb
		// at once.
		if (getUserInfo().isTourist()) {
			setBind();
		} else if (!getUserInfo().isHasMobile()) {
			otherContext = activity;
			setOtherOrderInfo(orderInfo);
			Intent i = new Intent();
			i.setClass(LeduGameSdkApplication.getApplication(),
					LeduTipsDialog.class);
			i.putExtra("action", 21);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LeduGameSdkApplication.getApplication().startActivity(i);
			// The listener builds its URL from the context and order passed to its own callback,
			// not from pay's arguments. Those arguments are kept in otherContext and
			// otherOrderInfo.
			payNoBind(new OnPayNoBindListener() {
				@Override
				public void payNoBindCallBack(Context activity,
						LeduOrderInfo orderInfo) {
					String url = MDApiMethod.BASE_URL + "/order/android/paypage?";
					if (orderInfo != null) {
						url += MDHttpUtil.makeRequest(orderInfo.getData(),
								(String) LeduGameSdkApplication.getParamsMap()
										.get("game_secret"));
					} else {
						MDLogger.w(TAG, "订单信息为空");
						url += MDHttpUtil.makeRequest(
								new HashMap<String, String>(),
								(String) LeduGameSdkApplication.getParamsMap()
										.get("game_secret"));
					}
					if (!TextUtils.isEmpty(url)) {
						Intent i = new Intent();
						i.setClass(activity, LeduPayWeb.class);
						i.putExtra("url", url);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(i);
					}
				}
			});

		} else {
			String url = MDApiMethod.BASE_URL + "/order/android/paypage?";
			// The query string is built by MDHttpUtil.makeRequest using game_secret from the params
			// map, which parseCommentParams sets. A null order is sent with an empty parameter
			// map.
			if (orderInfo != null) {
				url += MDHttpUtil.makeRequest(orderInfo.getData(),
						(String) LeduGameSdkApplication.getParamsMap().get(
								"game_secret"));
			} else {
				MDLogger.w(TAG, "订单信息为空");
				url += MDHttpUtil.makeRequest(new HashMap<String, String>(),
						(String) LeduGameSdkApplication.getParamsMap().get(
								"game_secret"));
			}
			if (!TextUtils.isEmpty(url)) {
				Intent i = new Intent();
				// activity may be any Context, so NEW_TASK is added to cover the non-Activity
				// case.
				i.setClass(activity, LeduPayWeb.class);
				i.putExtra("url", url);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(i);
			}
		}
	}

	public void parseCommentParams(String pre_GameID, String pre_Ucode,
			String pre_GameSecret, String pre_GameKey) {
		// Writes into the shared static paramsMap and replaces earlier values. Must run before the
		// first pay or payNew, since both read game_secret from it.
		LeduGameSdkApplication.paramsMap.put("game_id", pre_GameID);
		LeduGameSdkApplication.paramsMap.put("ucode", pre_Ucode);
		LeduGameSdkApplication.paramsMap.put("game_secret", pre_GameSecret);
		LeduGameSdkApplication.paramsMap.put("game_key", pre_GameKey);
	}

	public void payNew(final Context activity, LeduOrderInfo orderInfo,
			OnPayDoneListener payDoneListener) {
		// Same flow as pay, but first replaces payDoneListener, which payDoneHandler calls later.
		// The listener is set even on the tourist path, where no payment starts.
		this.payDoneListener = payDoneListener;
		if (getUserInfo().isTourist()) {
			setBind();
		} else if (!getUserInfo().isHasMobile()) {
			otherContext = activity;
			setOtherOrderInfo(orderInfo);
			Intent i = new Intent();
			i.setClass(LeduGameSdkApplication.getApplication(),
					LeduTipsDialog.class);
			i.putExtra("action", 21);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LeduGameSdkApplication.getApplication().startActivity(i);
			payNoBind(new OnPayNoBindListener() {
				@Override
				public void payNoBindCallBack(Context activity,
						LeduOrderInfo orderInfo) {
					String url = MDApiMethod.BASE_URL + "/order/android/paypage?";
					if (orderInfo != null) {
						url += MDHttpUtil.makeRequest(orderInfo.getData(),
								(String) LeduGameSdkApplication.getParamsMap()
										.get("game_secret"));
					} else {
						MDLogger.w(TAG, "订单信息为空");
						url += MDHttpUtil.makeRequest(
								new HashMap<String, String>(),
								(String) LeduGameSdkApplication.getParamsMap()
										.get("game_secret"));
					}
					if (!TextUtils.isEmpty(url)) {
						Intent i = new Intent();
						i.setClass(activity, LeduPayWeb.class);
						i.putExtra("url", url);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(i);
					}
				}
			});

		} else {
			String url = MDApiMethod.BASE_URL + "/order/android/paypage?";
			if (orderInfo != null) {
				url += MDHttpUtil.makeRequest(orderInfo.getData(),
						(String) LeduGameSdkApplication.getParamsMap().get(
								"game_secret"));
			} else {
				MDLogger.w(TAG, "订单信息为空");
				url += MDHttpUtil.makeRequest(new HashMap<String, String>(),
						(String) LeduGameSdkApplication.getParamsMap().get(
								"game_secret"));
			}
			if (!TextUtils.isEmpty(url)) {
				Intent i = new Intent();
				i.setClass(activity, LeduPayWeb.class);
				i.putExtra("url", url);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(i);
			}
		}
	}

	public void collectInfo(String status) {
		// Reports the status only while the toolbar service's handler exists. uuid and ssid come
		// from preferences, and the reply goes to a plain MDAsyncHttpResponseHandler.
		if (LeduToolbarService.toolbarHandler != null) {
			String uuid = (String) MDSharedPreferencesUtil.getParam(context,
					"uuid", "");
			String ssid = (String) MDSharedPreferencesUtil.getParam(context,
					"ssid", "");
			MDAppStatusMethod m = new MDAppStatusMethod();
			m.uuid = uuid;
			m.ssid = ssid;
			m.setStatusArgs(status);
			m.get(new MDAsyncHttpResponseHandler());
		}
	}

	public void phoneCall(final Context activity, final String phonenum) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this listener. Only BUTTON_POSITIVE acts, and ACTION_DIAL
				// only opens the dialer, so no call permission is needed. For example, phonenum
				// "4000" dials tel:4000.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + phonenum));
					activity.startActivity(intent);
					break;
				}
			}
		};
		// The message is the phonecall_tips2 string followed directly by the number.
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle(activity.getText(MDResourceUtil
				.getString("phonecall_tips1")));
		alertDialog
				.setMessage(activity.getString(MDResourceUtil
						.getString("phonecall_tips2"))
						+ phonenum);

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, LeduGameSdkApplication
				.getApplication().getString(
						MDResourceUtil.getString("confirm")), listener);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, LeduGameSdkApplication
				.getApplication().getString(MDResourceUtil.getString("cancle")),
				listener);
		alertDialog.show();

	}

	public static String getSdkversion() {
		return sdkVersion;
	}

	public LeduVersionInfo getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(LeduVersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Activity getLoginLoadingDialogBackground() {
		return loginLoadingDialogBackground;
	}

	/**
	 * Private, so only checkUpdate and checkUpdateAndLogin change this value.
	 */
	private void setLoginLoadingDialogBackground(Activity loginLoadingDialogBackground) {
		this.loginLoadingDialogBackground = loginLoadingDialogBackground;
	}

	public OnLoginListener getOnLoginListener() {
		return onLoginListener;
	}

	public void setOnLoginListener(OnLoginListener onLoginListener) {
		this.onLoginListener = onLoginListener;
	}

	public String getQQOpenState() {
		return qqOpenState;
	}

	public void setQQOpenState(String qqOpenState) {
		this.qqOpenState = qqOpenState;
	}

	public String getQQAppId() {
		return qqAppId;
	}

	public void setQQAppId(String qqAppId) {
		this.qqAppId = qqAppId;
	}

	public String getQQAppKey() {
		return qqAppKey;
	}

	public void setQQAppKey(String qqAppKey) {
		this.qqAppKey = qqAppKey;
	}

	public String getWeixinOpenState() {
		return weixinOpenState;
	}

	public void setWeixinOpenState(String weixinOpenState) {
		this.weixinOpenState = weixinOpenState;
	}

	public String getWeixinAppId() {
		return weixinAppId;
	}

	public void setWeixinAppId(String weixinAppId) {
		this.weixinAppId = weixinAppId;
	}

	public String getWeixinAppKey() {
		return weixinAppKey;
	}

	public void setWeixinAppKey(String weixinAppKey) {
		this.weixinAppKey = weixinAppKey;
	}

	public String getReyunOpenState() {
		return reyunOpenState;
	}

	public void setReyunOpenState(String reyunOpenState) {
		this.reyunOpenState = reyunOpenState;
	}

	public LeduShareStatesListener getLeduShareStatesListener() {
		return leduShareStatesListener;
	}

	public void setLeduShareStatesListener(
			LeduShareStatesListener leduShareStatesListener) {
		this.leduShareStatesListener = leduShareStatesListener;
	}

	public LeduOrderInfo getOtherOrderInfo() {
		// Read by payDoneHandler for every pay result, and set by the pay methods on the no-mobile
		// branch.
		return otherOrderInfo;
	}

	public void setOtherOrderInfo(LeduOrderInfo otherOrderInfo) {
		this.otherOrderInfo = otherOrderInfo;
	}

	public String getUaString() {
		// Filled by initReyun before its config request is posted.
		return uaString;
	}

	public void setUaString(String uaString) {
		this.uaString = uaString;
	}

}

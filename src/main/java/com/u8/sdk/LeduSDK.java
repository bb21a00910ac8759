/*
 * Routes U8SDK requests for init, login, account switch, role data and payment to the
 * LeduCommplatform singleton. The singleton is fetched each time with the U8SDK context, and its
 * callbacks are turned back into U8SDK results. Login and switch results reach U8SDK only through
 * the listeners that initSDK registers, so initSDK is expected to run before login or switchLogin.
 * initSDK also starts reyun and installs an activity callback that reports resume, pause and
 * destroy to the platform.
 */
package com.u8.sdk;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.api.OnLoginListener;
import com.tormetra.android.ledu.gamesdk.api.OnPayDoneListener;
import com.tormetra.android.ledu.gamesdk.api.OnSwitchAccountListener;
import com.tormetra.android.ledu.gamesdk.entity.LeduOrderInfo;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class LeduSDK {

	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static LeduSDK instance = null;

	public static LeduSDK getInstance() {
		if (instance == null) {
			instance = new LeduSDK();
		}
		return instance;
	}

	// SDK初始化接口
	public void initSDK(SDKParams params) {
		// Parameters are parsed before any listener is registered.
		parseSDKParams(params);
		initSDK();
	}

	private void initSDK() {
		LeduCommplatform.getInstance(U8SDK.getInstance().getContext())
				.setSwitchAccountListener(new OnSwitchAccountListener() {

					@Override
					public void switchAccountCallBack(int expCode, LeduUserInfo userInfo) {
						// Only expCode 1 triggers a logout in U8SDK; every other code is ignored.
						if (1 == expCode) {
							U8SDK.getInstance().onLogout();
						}
					}
				});

		LeduCommplatform.getInstance(U8SDK.getInstance().getContext()).setOnLoginListener(new OnLoginListener() {
			@Override
			public void loginSuccess(LeduUserInfo userInfo) {
				String ledu_ssid = userInfo.getSsid();
				String ledu_uuid = userInfo.getUuid();
				String ledu_platformUserName = userInfo.getPlatformUserName();

				try {
					// The login result goes to U8SDK as a JSON string with the keys ssid,
					// ledu_uuid and ledu_platformUserName; if building the JSON throws, the trace
					// is printed and no result is sent.
					JSONObject json = new JSONObject();
					json.put("ssid", ledu_ssid);
					json.put("ledu_uuid", ledu_uuid);
					json.put("ledu_platformUserName", ledu_platformUserName);

					U8SDK.getInstance().onLoginResult(json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void loginFail() {
			}

		});

		LeduCommplatform.getInstance(U8SDK.getInstance().getContext()).initReyun();

		// Replaces whatever activity callback U8SDK held before.
		U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

			@Override
			public void onCreate() {
				super.onCreate();
			}

			@Override
			public void onResume() {
				super.onResume();

				LeduCommplatform.getInstance(U8SDK.getInstance().getContext()).collectInfo("2");
			}

			@Override
			public void onPause() {
				// On pause the platform is told before super runs, whereas onResume reports after
				// super.
				LeduCommplatform.getInstance(U8SDK.getInstance().getContext()).collectInfo("1");

				super.onPause();
			}

			@Override
			public void onDestroy() {
				LeduCommplatform.getInstance(U8SDK.getInstance().getContext()).collectInfo("3");

				// On destroy the platform gets collectInfo("3") and its toolbar is hidden before
				// super runs.
				LeduCommplatform.getInstance(U8SDK.getInstance().getContext()).hideToolbar();

				super.onDestroy();
			}
		});

	}

	// 解析SDK参数接口
	public void parseSDKParams(SDKParams data) {
		// 解析参数,无需处理的可以不重新此接口
	}

	// 登录接口
	public void login() {
		// The outcome arrives later through the OnLoginListener set in initSDK, not as a return
		// value.
		LeduCommplatform.getInstance(U8SDK.getInstance().getContext()).goLoginNew(U8SDK.getInstance().getContext());
	}

	// 切换账号接口(可选)
	public void switchLogin() {
		LeduCommplatform.getInstance(U8SDK.getInstance().getContext()).switchAccount();
	}

	public void submitExtraData(UserExtraData params) {
		Log.d("==================", params.getDataType() + params.getRoleName() + params.getRoleLevel() + "11111111111111111");
		// Only data type 2 is acted on; every other type falls through to the default case and
		// does nothing.
		switch (params.getDataType()) {
		// 创建角色
		case 2:
			HashMap<String, String> datas = new HashMap<String, String>();
			String createdRoleName = params.getRoleName();
			// A null or empty role name shows a toast and skips createRole, so the platform never
			// sees the role.
			if (TextUtils.isEmpty(createdRoleName)) {
				Toast.makeText(U8SDK.getInstance().getContext(), "角色名不可为空", Toast.LENGTH_SHORT).show();
			} else {
				datas.put("role_name", createdRoleName);
				LeduCommplatform.getInstance(U8SDK.getInstance().getContext()).createRole(datas);
			}
			break;
		default:
			break;
		}
	}

	// 支付接口
	public void pay(PayParams data) {

		// Each PayParams field is copied one to one onto the platform order.
		LeduOrderInfo leduOrderInfo = new LeduOrderInfo();
		leduOrderInfo.setGame_order_id(data.getOrderID());// 订单ID
		leduOrderInfo.setDesc(data.getProductDesc());// 物品描述
		leduOrderInfo.setServer_id(data.getServerId());// 游戏内部服务器组
		leduOrderInfo.setRole_name(data.getRoleName());// 游戏内角色名称
		leduOrderInfo.setPay_money(data.getPrice());// 下单金额
		leduOrderInfo.setExtra(data.getExtension());// 透传参数
		Log.d("TAG0000", data.getOrderID());

		LeduCommplatform.getInstance(U8SDK.getInstance().getContext())
				.payNew(U8SDK.getInstance().getContext(), leduOrderInfo, new OnPayDoneListener() {
					/**
					 * 
					 * @param expCode
					 *            1成功，2取消，3、4失败
					 */
					public void payDoneCallBack(int expCode, LeduOrderInfo leduOrderInfo) {

						// Codes 3 and 4 both report 11 with "pay fail", and any code outside 1 to
						// 4 sends no result to U8SDK.
						switch (expCode) {
						case 1:
							U8SDK.getInstance().onResult(10, "pay success");
							break;
						case 2:
							U8SDK.getInstance().onResult(33, "pay cancel");
							break;
						case 3:
							U8SDK.getInstance().onResult(11, "pay fail");
							break;
						case 4:
							U8SDK.getInstance().onResult(11, "pay fail");
							break;
						default:
							break;
						}
					}
				});
	}

}

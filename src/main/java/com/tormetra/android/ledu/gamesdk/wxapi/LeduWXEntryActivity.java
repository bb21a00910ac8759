/*
 * Receives WeChat SDK callbacks for sharing, payment and login, and passes their results to the
 * listeners held by LeduCommplatform. onCreate builds an IWXAPI from the configured app id and
 * gives it the launching intent, which makes the SDK call onReq or onResp. Share and pay results
 * are forwarded, and the activity finishes at once. A successful login instead exchanges the
 * returned code for a token and then fetches the user profile, each request on its own thread,
 * with the body posted back to handler. Token fields written while parsing the first response are
 * read when the second arrives, so the two steps must run in that order.
 */
package com.tormetra.android.ledu.gamesdk.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.api.OnWXPayStatusListener;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LeduWXEntryActivity extends Activity implements IWXAPIEventHandler  {
	/**
	 * Read from LeduCommplatform in onCreate; the API object and the token URL depend on them
	 * being set first.
	 */
	private String WX_APP_ID;
	private String WX_APP_SECRET;
	/**
	 * Message codes that tell handleMessage which response body it has received.
	 */
	private static final int WX_ACCESS_TOKEN_INFO = 0;
	private static final int WX_USER_INFO = 1;
	private IWXAPI iwxapi; 
	/**
	 * The host can be replaced through the ledu.weixin.url system property. The uppercase words
	 * APPID, SECRET and CODE are placeholders that getCodeRequest substitutes.
	 */
	private String GetCodeRequest = System.getProperty("ledu.weixin.url", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	private String GetUserInfo = System.getProperty("ledu.weixin.url", "https://api.weixin.qq.com") + "/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";

	/**
	 * Filled from the token response and read later, when the user-info response builds the login
	 * map; a missing key leaves an empty string or 0.
	 */
	private String access_token ="";
	private String refresh_token = "";
	private String unionid = "";
	private int expires_in = 0;
	private String openid ="";
	private String nickname ="";
	/**
	 * getUserInfos creates this object before it parses, so the handler can call toString on it
	 * even when the JSON does not parse.
	 */
	public WXExtraInfo extra = null;

	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
		WX_APP_ID = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
                .getWeixinAppId();
		WX_APP_SECRET = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
                .getWeixinAppKey();
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID);   //appid   
        // handleIntent decodes the intent WeChat launched this activity with and calls onReq or
        // onResp on this object.
        iwxapi.handleIntent(getIntent(), this);
    }
	
	/** 
    * 微信发送请求到第三方应用时，会回调到该方法 
    */  
    @Override  
    public void onReq(BaseReq req) {  
    	// 先打印，检查是否启动了onReq
    	 Log.d("TAG222", "onCreate");
    	// Requests from WeChat are not acted on; the activity just closes.
    	finish();
    }

    /** 
     * 第三方向微信发送请求，微信请求回调时会回调到该方法 
     */  
    @Override  
    public void onResp(BaseResp resp) {  
    	 // Dispatches on the response type. Every branch finishes the activity at once, except a
    	 // successful login, which stays open until the profile request ends.
    	 Log.d("TAG333", resp.errCode+"");
    	// 为了检测是否回调了onResp
    	if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
    		// 是否微信分享
    		switch(resp.errCode) {
	    		// Each share outcome checks for the listener before calling it, because none may
	    		// be registered.
	    		case BaseResp.ErrCode.ERR_OK:
	    			if(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).
	                        getLeduWXShareStatesListener() != null) {
	    				LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).
	                        getLeduWXShareStatesListener().wxShareSuccess();
	    			}
	    			finish();
	    			break;
	    		case BaseResp.ErrCode.ERR_USER_CANCEL:
	    			if(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).
	                        getLeduWXShareStatesListener() != null) {
	    				LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).
	                        getLeduWXShareStatesListener().wxShareCancel();
	    			}
	    			finish();
	    			break;
	    		default:
	    			if(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).
	                        getLeduWXShareStatesListener() != null) {
	    				 LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).
	                         getLeduWXShareStatesListener().wxShareFail();
	    			}
	    			finish();
	    			break;
    		}
    	} else if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
    		// 微信支付结果交给支付页
    		OnWXPayStatusListener payListener = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).
                    getOnWXPayStatusListener();
    		// Any code other than success or user cancel counts as a failure. With no listener the
    		// result is dropped, but the activity still finishes.
    		if(payListener != null) {
    			if(resp.errCode == BaseResp.ErrCode.ERR_OK) {
    				payListener.onWXPaySuccess();
    			} else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
    				payListener.onWXPayCancel();
    			} else {
    				payListener.onWXPayFail();
    			}
    		}
    		finish();
    	} else if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
    		String result = "";   
			switch (resp.errCode) {   
		      case BaseResp.ErrCode.ERR_OK:   
		        result = "发送成功";
		        Log.d("test", result);
		        // The cast holds because this branch is reached only for COMMAND_SENDAUTH
		        // responses.
		        String code = ((SendAuth.Resp)resp).code;
		        Log.d("code", "received");
		        // The network call runs on a thread, so the activity is not finished here; the
		        // handler finishes it later.
		        String get_access_token = getCodeRequest(code);
		        getAccessToken(get_access_token);
		        break;   
		      case BaseResp.ErrCode.ERR_USER_CANCEL:   
		        result = "发送取消";
		        Log.d("test", result);   
		        finish();
		        break;   
		      case BaseResp.ErrCode.ERR_AUTH_DENIED:   
		        result = "发送被拒绝";
		        Log.d("test", result);   
		        finish();
		        break;   
		      default:   
		        result = "发送返回"; 
		        Log.d("test", result);  
		        finish();
		        break;   
		      }   
    	}
    }
    
    //获取access_token
    private void getAccessToken(final String url) {
    	// Network I/O runs off the main thread, and the body reaches the main thread through
    	// handler, which continues the login.
    	new Thread() {
    		@Override
    		public void run() {
    			HttpGet httpGet = new HttpGet(url);
    			DefaultHttpClient httpClient = new DefaultHttpClient();
    			
    			try {
					HttpResponse response = httpClient.execute(httpGet);
					// Only an HTTP 200 body is read. Any other status, like an exception, falls
					// through to finish() after the finally block shuts down the connection
					// manager.
					if(response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entry = response.getEntity();
						InputStream content = entry.getContent();
						
						StringBuffer buffer = new StringBuffer();
						BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
						String temp = "";
						// readLine drops line breaks, so a multi-line body is joined into one
						// string before it is trimmed.
						while((temp = reader.readLine()) != null) {
							buffer.append(temp);
						}
						reader.close();
						
						Message message = new Message();
						message.what = WX_ACCESS_TOKEN_INFO;
						message.obj = buffer.toString().trim();
						handler.sendMessage(message);
						// Returning here skips the finish() below, which keeps the activity alive
						// for the next step.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
    			// No answer: back to the login screen, as when the user cancels.
    			finish();
    		}
    	}.start();
    }
    
    //获取用户信息
    private void getUserInfo(final String user_info_url) {
    	// Same flow as getAccessToken, but the message is tagged WX_USER_INFO so the handler
    	// completes the login.
    	new Thread() {
    		@Override
    		public void run() {
    			HttpGet httpGet = new HttpGet(user_info_url);
    			DefaultHttpClient httpClient = new DefaultHttpClient();
    			
    			try {
					HttpResponse response = httpClient.execute(httpGet);
					if(response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entry = response.getEntity();
						InputStream content = entry.getContent();
						
						StringBuffer buffer = new StringBuffer();
						BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
						String temp = "";
						while((temp = reader.readLine()) != null) {
							buffer.append(temp);
						}
						reader.close();
						
						Message message = new Message();
						message.what = WX_USER_INFO;
						message.obj = buffer.toString().trim();
						handler.sendMessage(message);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
    			// No answer: back to the login screen, as when the user cancels.
    			finish();
    		}
    	}.start();
    }
    
    //解析json获取access_token
    private void getAccessTokenInfos(String jsonString) {
    	JSONObject jo = null;
    	try {
			jo = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// If the body is not valid JSON, jo stays null and no user-info request is sent. optString
    	// and optInt give an empty string or 0 for missing keys; for example, a body that holds
    	// only an error yields an empty access_token.
    	if(jo != null) {
    		access_token = jo.optString("access_token");
    		openid = jo.optString("openid");
    		refresh_token = jo.optString("refresh_token");
    		expires_in = jo.optInt("expires_in");
    		unionid = jo.optString("unionid");
    		
    		// The token and openid stored just above form the user-info query.
    		String get_user_info_url = getUserInfo(access_token, openid);
    		getUserInfo(get_user_info_url);
    	}
    }
    
    //解析json获取UserInfo
	private void getUserInfos(String jsonString) {
    	// Created before parsing, so extra is non-null even when the body fails to parse; its
    	// fields then stay unset.
    	extra = new WXExtraInfo();
    	JSONObject jo = null;
    	try {
			jo = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	if(jo != null) {
    		extra.setUnionid(jo.optString("unionid"));
    		extra.setCity(jo.optString("city"));
    		extra.setCountry(jo.optString("country"));
    		extra.setHeadimgurl(jo.optString("headimgurl"));
    		// The nickname is kept both in the field, which the login map reads, and inside extra.
    		nickname = jo.optString("nickname");
    		extra.setNickname(jo.optString("nickname"));
    		extra.setOpenid(jo.optString("openid"));
    		extra.setProvince(jo.optString("province"));
    		extra.setSex(jo.optInt("sex"));
    	}
    }
    
    //组合获取CodeRequest的参数,返回含参url请求地址
    private String getCodeRequest(String code) {
    	// replace is case-sensitive, so only the uppercase placeholders change: code=CODE gets the
    	// encoded code, while grant_type=authorization_code is left alone. The field itself is
    	// overwritten, so its placeholders are gone after the first call on an instance.
    	GetCodeRequest = GetCodeRequest.replace("APPID", urlEncodeUTF8(WX_APP_ID));
    	GetCodeRequest = GetCodeRequest.replace("SECRET", urlEncodeUTF8(WX_APP_SECRET));
    	GetCodeRequest = GetCodeRequest.replace("CODE",urlEncodeUTF8(code));
    	
    	return GetCodeRequest;
    }
    
  //组合获取UserInfo的参数,返回含参url请求地址
    private String getUserInfo(String access_token,String openid) {
    	// Like getCodeRequest, this overwrites the field, so it fills the placeholders once per
    	// instance.
    	GetUserInfo = GetUserInfo.replace("ACCESS_TOKEN", urlEncodeUTF8(access_token));
    	GetUserInfo = GetUserInfo.replace("OPENID", urlEncodeUTF8(openid));
    	return GetUserInfo;
    }
    
    //进行URL编码,返回编码后的utf-8编码的URL字符串
    private String urlEncodeUTF8(String str) {
    	// If encoding throws, the exception is printed and the input comes back unchanged.
    	// Otherwise a space becomes + and an ampersand becomes %26, so the value cannot split the
    	// query string.
    	String result = str;
    	try {
    		result = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return result;
    }
    
    //进行Handler数据处理
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WX_ACCESS_TOKEN_INFO:
				//解析Json，获取access_token、openid
				getAccessTokenInfos((String)msg.obj);
				break;
			case WX_USER_INFO:
				//解析Json，获取userinfo
				getUserInfos((String)msg.obj);

				//调用登录成功的接口将信息传出去
				HashMap<String, String> wxLoginInfo = new HashMap<String, String>();
				// Every value is a string; expires_in is converted, so 7200 becomes the text 7200.
				wxLoginInfo.put("access_token", access_token);
				wxLoginInfo.put("extra", extra.toString());
				wxLoginInfo.put("nickname", nickname);
				wxLoginInfo.put("openid", openid);
				wxLoginInfo.put("refresh_token", refresh_token);
				wxLoginInfo.put("token_expire_time", expires_in + "");
				wxLoginInfo.put("unionid", unionid);


				// The listener is optional; the activity finishes whether or not it is called.
				if(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
	                    .getLeduWXLoginSuccessListener() != null) {
					LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).
		                    getLeduWXLoginSuccessListener().wxLoginSuccess(wxLoginInfo);
				}
				finish();
				break;
			default:
				break;
			} 
		}
	};

}

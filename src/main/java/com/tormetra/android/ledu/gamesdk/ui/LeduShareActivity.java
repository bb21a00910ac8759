/*
 * Two buttons each send the title, text and link from the starting intent to one share app, then
 * wait for that app's answer. WeChat answers through a LeduWXShareStatesListener stored on
 * LeduCommplatform. QQ answers through qqShareListener, which onActivityResult passes to
 * Tencent.onActivityResultData. Both paths meet in recordShare, and the screen closes after the
 * first result it handles.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.api.LeduShareStatesListener;
import com.tormetra.android.ledu.gamesdk.api.LeduWXShareStatesListener;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDShareSuccessMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

/**
 * Shares the goShare extras to WeChat (a web page to a chat) or QQ. The result is recorded with
 * MDShareSuccessMethod, then reported to the game's LeduShareStatesListener, then the screen
 * closes.
 */
public class LeduShareActivity extends LeduBaseActivity {

    /**
     * These result codes are carried from the share callbacks to recordShare. Only SHARE_SUCCESS
     * becomes status "1", so cancel and fail differ only in which game listener method is called.
     */
    private static final int SHARE_SUCCESS = 0;
    private static final int SHARE_CANCEL = 1;
    private static final int SHARE_FAIL = 2;

    private Context mContext;

    private Button btn_share_wx;
    private Button btn_share_qq;

    /**
     * All six are read once from the intent in initViews; a missing extra stays null and is passed
     * on as null.
     */
    private String shareContentType;
    private String shareTitle;
    private String shareContent;
    private String shareTargetUrl;
    private String shareImg;
    private String shareAppName;

    /**
     * Null until the first QQ share starts. Keeping it in a field lets onActivityResult reach the
     * same listener that shareToQQ registered.
     */
    private IUiListener qqShareListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_share_activity"));
        initViews();
        setListeners();
    }

    @Override
    public void onResume() {
        setScreenOrientation();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ hands its share answer back here.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        mContext = this;
        Intent intent = getIntent();
        shareContentType = intent.getStringExtra("shareContentType");
        shareTitle = intent.getStringExtra("shareTitle");
        shareContent = intent.getStringExtra("shareContent");
        shareTargetUrl = intent.getStringExtra("shareTargetUrl");
        shareImg = intent.getStringExtra("shareImg");
        shareAppName = intent.getStringExtra("shareAppName");

        initTitleBar("share_title");
        btn_share_wx = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_share_wx"));
        btn_share_qq = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_share_qq"));
    }

    private void setListeners() {
        btn_share_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses MDCommonUtil's single click clock, which every other guarded button shares.
                if (MDCommonUtil.isFastDoubleClick()) return;
                shareToWeixin();
            }
        });

        btn_share_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MDCommonUtil.isFastDoubleClick()) return;
                shareToQQ();
            }
        });
    }

    private void shareToWeixin() {
        // The same app id is passed to both createWXAPI and registerApp.
        String appId = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getWeixinAppId();
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, appId, false);
        iwxapi.registerApp(appId);

        // WeChat answers later through LeduWXEntryActivity.onResp, which calls this listener.
        LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication())
                .setLeduWXShareStatesListener(new LeduWXShareStatesListener() {
                    @Override
                    public void wxShareSuccess() {
                        recordShare("weixin", SHARE_SUCCESS);
                    }

                    @Override
                    public void wxShareCancel() {
                        recordShare("weixin", SHARE_CANCEL);
                    }

                    @Override
                    public void wxShareFail() {
                        recordShare("weixin", SHARE_FAIL);
                    }
                });

        // WeChat gets only the link, title and text; shareImg and shareAppName go to QQ alone.
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(shareTargetUrl));
        msg.title = shareTitle;
        msg.description = shareContent;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current millisecond count keeps transaction names apart between shares, giving
        // "webpage" followed by that number.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends the page to a chat rather than to moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
    }

    private void shareToQQ() {
        // A new Tencent instance is built for each share, using the QQ app id from
        // LeduCommplatform and the application context.
        Tencent tencent = Tencent.createInstance(
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getQQAppId(),
                getApplicationContext());
        // The keys and the default type (1, a web page with picture) of the QQ SDK's QQShare.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);
        params.putString("summary", shareContent);
        params.putString("targetUrl", shareTargetUrl);
        params.putString("imageUrl", shareImg);
        params.putString("appName", shareAppName);
        // Stored before shareToQQ is called, so an answer that arrives through onActivityResult
        // finds it set.
        qqShareListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                recordShare("qq", SHARE_SUCCESS);
            }

            @Override
            public void onError(UiError error) {
                recordShare("qq", SHARE_FAIL);
            }

            @Override
            public void onCancel() {
                recordShare("qq", SHARE_CANCEL);
            }
        };
        tencent.shareToQQ(this, params, qqShareListener);
    }

    /**
     * Records the result (status "1" for success, "0" otherwise), then reports it to the game's
     * listener and closes the screen, whatever the record's answer.
     */
    private void recordShare(String appType, final int result) {
        // The user info is read when the answer arrives and is dereferenced directly, so a
        // signed-in user is needed.
        LeduUserInfo userInfo = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo();
        MDShareSuccessMethod m = new MDShareSuccessMethod();
        m.uuid = userInfo.getUuid();
        m.ssid = userInfo.getSsid();
        // For example, SHARE_CANCEL (1) gives "0", the same as SHARE_FAIL (2).
        m.status = result == SHARE_SUCCESS ? "1" : "0";
        m.shareAppType = appType;
        // shareContentType is only recorded here; neither share app receives it.
        m.shareContentType = shareContentType;
        m.shareTitle = shareTitle;
        m.shareContent = shareContent;
        m.shareTargetUrl = shareTargetUrl;
        m.shareImg = shareImg;
        m.post(new MDLoadingHandler(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                // The game's listener is fetched when the request finishes, so a listener set
                // after the share began still gets the result. With no listener set, only the
                // close happens.
                LeduShareStatesListener listener = LeduCommplatform
                        .getInstance(LeduGameSdkApplication.getApplication()).getLeduShareStatesListener();
                if (listener != null) {
                    if (result == SHARE_SUCCESS) {
                        listener.shareSuccess();
                    } else if (result == SHARE_CANCEL) {
                        listener.shareCancel();
                    } else {
                        listener.shareFail();
                    }
                }
                // Closing inside onFinish keeps the screen up until the record request is over.
                LeduShareActivity.this.close();
            }
        });
    }
}

/*
 * Sends the signed-in user's suggestion to the server. A tap on submit trims the text and refuses
 * it when empty. It then posts an MDFeedbackMethod carrying the suggestion and the uuid of the
 * user info in LeduCommplatform. parseFeedbackData closes the screen only when parseAnswer returns
 * an object; a network failure shows a toast and leaves the text in place.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDFeedbackMethod;
import com.tormetra.android.ledu.gamesdk.util.MDCommonUtil;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

/**
 * Screen where the signed-in user sends a suggestion; a sent suggestion closes the screen.
 */
public class LeduFeedbackActivity extends LeduBaseActivity {

    private Context mContext;

    private EditText et_suggest;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MDResourceUtil.getLayout(this, "md_feedback_activity"));
        initViews();
        setListeners();
    }

    @Override
    public void onResume() {
        setScreenOrientation();
        super.onResume();
    }

    private void initViews() {
        mContext = this;

        initTitleBar("feedback_title");
        et_suggest = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_suggest"));
        btn_submit = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_submit"));
    }

    private void setListeners() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops a tap that comes too soon after the previous one, so one suggestion is not
                // sent twice.
                if (MDCommonUtil.isFastDoubleClick()) return;
                // Trimmed, so text made only of spaces or newlines is refused, and the trimmed
                // text is what is sent.
                String suggest = et_suggest.getText().toString().trim();
                if (TextUtils.isEmpty(suggest)) {
                    toastRes("feedback_cantempty_tips");
                    return;
                }
                MDFeedbackMethod method = new MDFeedbackMethod();
                // Only the uuid identifies the user in this request; no ssid is set.
                method.uuid = LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getUuid();
                method.suggest = suggest;
                method.post(new MDLoadingHandler(LeduFeedbackActivity.this) {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        parseFeedbackData(response);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        toastRes("network_cannot_connect");
                        super.onFailure(e);
                    }
                });
            }
        });
    }

    /**
     * Code 200 thanks the user and closes the screen; any other code shows the server's msg.
     */
    private void parseFeedbackData(String response) {
        if (parseAnswer(response) != null) {
            toastRes("feedback_success_tips");
            close();
        }
    }

}

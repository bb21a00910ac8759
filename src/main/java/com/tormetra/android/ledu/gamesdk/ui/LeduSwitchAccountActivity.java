/*
 * Shows a screen for switching between accounts saved on the device and signing in again with a
 * stored session. On creation, initViews binds the widgets and calls accountData, which reads
 * every row of the account_list table into accountInfoList and picks choosedAccount: the row whose
 * uuid matches the current user, otherwise whatever getRecentLogin selects from the list. The
 * account field shows that choice, and the drop-down button builds an adapter that shares the
 * list, the chosen account and the widgets. The login button posts the chosen uuid and ssid
 * through MDUserLoginMethod, and parseLoginData writes the reply into the platform's user info,
 * records the account, saves uuid and ssid to preferences, may start the toolbar service and
 * refreshes the user info.
 */
package com.tormetra.android.ledu.gamesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.adapter.LeduAccountListAdapter;
import com.tormetra.android.ledu.gamesdk.database.LeduAccountDataBase;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.http.MDLoadingHandler;
import com.tormetra.android.ledu.gamesdk.http.api.MDUserLoginMethod;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;
import com.tormetra.android.ledu.gamesdk.util.MDSharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeduSwitchAccountActivity extends LeduBaseActivity {

    /**
     * Assigned at the start of initViews, before accountData opens the database with it, so
     * nothing may use it earlier in onCreate.
     */
    private Context mContext;

    private TextView tv_title;
    private ImageView btn_back;
    private ImageView btn_close;

    private TextView tv_other_account_login;
    private TextView tv_user_register;
    private TextView tv_agreement;
    private Button btn_login_account;
    private ImageView btn_select_account;
    private EditText et_account;

    private ListView listView;

    /**
     * accountData replaces this with a new list on each call, and the adapter receives this
     * reference when it is built.
     */
    public List<LeduUserInfo> accountInfoList = new ArrayList<>();
    private final String account_tb = "account_list";

    /**
     * The same instance is handed to the adapter, and the login button reads its uuid and ssid at
     * click time, so any change the adapter makes to this object decides which account is sent.
     */
    public LeduUserInfo choosedAccount = new LeduUserInfo();

    /**
     * Resolved once when the class loads, since the fields are static, and passed to the adapter
     * as is; iconList holds four drawables and imageList one.
     */
    public static int[] imageList = {MDResourceUtil.getDrawable("md_input_delete")};
    public static int[] iconList = {MDResourceUtil.getDrawable("md_switch_wx"),
                                    MDResourceUtil.getDrawable("md_switch_qq"),
                                    MDResourceUtil.getDrawable("md_toolbar_display1"),
                                    MDResourceUtil.getDrawable("md_tourist")};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every id in initViews are looked up by name at run time, so each name
        // must exist in the packaged resources.
        setContentView(MDResourceUtil.getLayout(this, "md_switch_account_activity"));
        // initViews must run before setListeners, because the listeners are attached to the view
        // fields it assigns.
        initViews();
        setListeners();
    }

    /**
     * Each cursor row becomes one LeduUserInfo; the loop walks the column names so that only
     * recognised columns are copied and any other column is ignored.
     */
    private void accountData(){
        accountInfoList = new ArrayList<>();
        LeduAccountDataBase helper = new LeduAccountDataBase(mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from " + account_tb,null);
        // The cursor is closed only when it is non-null, while the database is closed in either
        // case.
        if (c != null) {
            String[] cols =c.getColumnNames();
            while (c.moveToNext()) {
                LeduUserInfo userInfo = new LeduUserInfo();
                for (String columnName : cols) {
                    if (columnName.equals("uuid")) {
                        userInfo.setUuid(c.getString(c.getColumnIndex(columnName)));
                    } else if (columnName.equals("ssid")) {
                        userInfo.setSsid(c.getString(c.getColumnIndex(columnName)));
                    } else if (columnName.equals("expireTime")) {
                        // expireTime is read as text and parsed, so a stored value that is not a
                        // number makes parseLong throw and aborts the load.
                        userInfo.setExpireTime(Long.parseLong(c.getString(c.getColumnIndex(columnName))));
                    } else if (columnName.equals("hasMobile")) {
                        // Any positive stored value counts as true; 0 or a negative value counts
                        // as false.
                        userInfo.setHasMobile(c.getInt(c.getColumnIndex(columnName)) > 0 ? true : false);
                    } else if (columnName.equals("hasRealInfo")) {
                        userInfo.setHasRealInfo(c.getInt(c.getColumnIndex(columnName)) > 0 ? true : false);
                    } else if (columnName.equals("realName")) {
                        userInfo.setRealName(c.getString(c.getColumnIndex(columnName)));
                    } else if (columnName.equals("idCard")) {
                        userInfo.setIdCard(c.getString(c.getColumnIndex(columnName)));
                    } else if (columnName.equals("mobile")) {
                        userInfo.setBindPhoneNum(c.getString(c.getColumnIndex(columnName)));
                    } else if (columnName.equals("userName")) {
                        userInfo.setUserName(c.getString(c.getColumnIndex(columnName)));
                    } else if (columnName.equals("platformUserName")) {
                        userInfo.setPlatformUserName(c.getString(c.getColumnIndex(columnName)));
                    } else if (columnName.equals("showName")) {
                        userInfo.setShowName(c.getString(c.getColumnIndex(columnName)));
                    } else if (columnName.equals("showNameType")) {
                        userInfo.setShowNameType(c.getString(c.getColumnIndex(columnName)));
                    } else if (columnName.equals("headimg")) {
                        userInfo.setHeadimg(c.getString(c.getColumnIndex(columnName)));
                    } else if (columnName.equals("nickname")) {
                        userInfo.setNickname(c.getString(c.getColumnIndex(columnName)));
                    }
                }
                // The row for the account signed in right now fills choosedAccount through clone;
                // if several rows share that uuid, the last one read wins.
                if(userInfo.getUuid().equals(LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getUuid())){
                    choosedAccount.clone(userInfo);
                }
                accountInfoList.add(userInfo);
            }
            c.close();
        }
        db.close();
        // A uuid that is still null after the loop is how the code detects that no row matched the
        // current user.
        if(choosedAccount.getUuid() == null) {
            choosedAccount.getRecentLogin(accountInfoList);
        }
    }

    @Override
    public void onResume() {
        // A setting of exactly 18 forces portrait; any other value gives landscape.
        if (LeduCommplatform.getInstance(mContext).getMdGameSdkSettings().getScreenOrientation() == 18) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The orientation is requested before super.onResume.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    private void initViews() {
        mContext = this;
        tv_title = (TextView) findViewById(MDResourceUtil.getId(mContext, "md_title"));
        tv_title.setText(mContext.getResources().getString(MDResourceUtil.getString(mContext, "switch_account")));
        btn_back = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_back_btn"));
        btn_close = (ImageView) findViewById(MDResourceUtil.getId(mContext, "md_close_btn"));

        tv_other_account_login = (TextView) findViewById(MDResourceUtil.getId(mContext, "tv_other_account_login"));
        tv_user_register = (TextView) findViewById(MDResourceUtil.getId(mContext, "tv_user_register"));
        tv_agreement = (TextView) findViewById(MDResourceUtil.getId(mContext, "md_tv_agreement"));
        btn_login_account = (Button) findViewById(MDResourceUtil.getId(mContext, "btn_login_account"));
        btn_select_account = (ImageView) findViewById(MDResourceUtil.getId(mContext, "btn_select_account"));
        et_account = (EditText) findViewById(MDResourceUtil.getId(mContext, "et_account"));

        listView = (ListView) findViewById(MDResourceUtil.getId(mContext, "listView"));

        accountData();
        // The field shows the chosen account's showName, so it is filled only after accountData
        // has picked the account.
        et_account.setText(choosedAccount.getShowName());
    }

    /**
     * Builds a new adapter on every drop-down click and injects the widgets and the shared chosen
     * account into its public fields; setHeight is called only after all of them, including
     * bottom_height, are assigned.
     */
    private void listViewAdapter(){
        LeduAccountListAdapter listViewAdapter = new LeduAccountListAdapter(this, accountInfoList,imageList,iconList);
        listView.setAdapter(listViewAdapter);

        listViewAdapter.et_account = et_account;
        listViewAdapter.choosedAccount = choosedAccount;
        listViewAdapter.btn_select_account = btn_select_account;
        listViewAdapter.listView = listView;

        int[] location = new int[2];
        // location[1] is the field's top edge in screen pixels, which is valid here because the
        // layout has finished by the time of a click.
        et_account.getLocationOnScreen(location);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Space left below the field, for example a 1920 pixel tall screen with the field's top at
        // 600 and a height of 120 gives 1920 - 600 - 120 = 1200.
        listViewAdapter.bottom_height = metric.heightPixels - location[1] - et_account.getHeight();

        listViewAdapter.setHeight();

    }

    private void setListeners() {


        // Reports switchAccountDone(3, null) only when a user is currently signed in, then closes
        // the screen.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLogin is true while no account is signed in yet
                Boolean isLogin = false;
                LeduUserInfo userInfo = LeduCommplatform.getInstance(LeduSwitchAccountActivity.this).getUserInfo();
                // A null or empty uuid both count as no user signed in.
                if (userInfo.getUuid() == null || userInfo.getUuid().length() == 0) {
                    isLogin = true;
                }

                if(!isLogin) {
                    LeduCommplatform.getInstance(mContext).switchAccountDone(3,null);
                }
                close();
            }
        });

        // Behaves exactly like the back button.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isLogin = false;
                LeduUserInfo userInfo = LeduCommplatform.getInstance(LeduSwitchAccountActivity.this).getUserInfo();
                if (userInfo.getUuid() == null || userInfo.getUuid().length() == 0) {
                    isLogin = true;
                }

                if(!isLogin) {
                    LeduCommplatform.getInstance(mContext).switchAccountDone(3,null);
                }
                close();
            }
        });


        // Signs in again with the stored uuid and ssid of the chosen account, with no password
        // entry.
        btn_login_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MDUserLoginMethod m = new MDUserLoginMethod();
                m.uuid = choosedAccount.getUuid();
                m.ssid = choosedAccount.getSsid();
                m.post(new MDLoadingHandler(LeduSwitchAccountActivity.this) {
                    @Override
                    public void onSuccess(final String content) {
                        // The handler's own success step runs before the reply is parsed.
                        super.onSuccess(content);
                        parseLoginData(content);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A failed request shows a network message before the handler's own
                        // failure step runs.
                        Toast.makeText(mContext,getResources().getString(MDResourceUtil.getString(mContext, "network_cannot_connect")),
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(error);
                    }
                });
            }
        });

        tv_other_account_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides this screen before the platform starts its account login flow.
                hide();
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).accountLogin();
            }
        });

        tv_user_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts registration without hiding this screen.
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).Register();
            }
        });

        btn_select_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is rebuilt on each click, whether the list is about to open or
                // close.
                listViewAdapter();
                // Toggles the list and swaps the arrow icon so that it matches the list's new
                // state.
                if(listView.getVisibility() == View.VISIBLE){
                    btn_select_account.setImageResource(MDResourceUtil.getDrawable("md_account_select_normal"));
                    listView.setVisibility(View.GONE);
                }else{
                    btn_select_account.setImageResource(MDResourceUtil.getDrawable("md_account_select_pressed"));
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Opens LeduTipsDialog with action 23.
                i.setClass(mContext, LeduTipsDialog.class);
                i.putExtra("action", 23);
                startActivity(i);
            }
        });

    }

    /**
     * Input that is not valid JSON leaves jo null, so nothing happens and no message is shown.
     */
    private void parseLoginData(String content) {

        JSONObject jo = null;

        try {
            jo = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jo != null) {
            // A missing code reads as 0, which is handled like any other non-200 reply.
            int code = jo.optInt("code");
            if (code != 200) {
                Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
            } else {
                // The server's msg is shown on success as well, and user info is updated only when
                // a data object is present.
                Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
                JSONObject joData = jo.optJSONObject("data");
                if (joData != null) {
                    String uuid = joData.optString("uuid");
                    String ssid = joData.optString("ssid");
                    long expireTime = joData.optLong("expireTime");
                    // Only exactly 1 counts as true here, unlike accountData, where any positive
                    // value does, so 2 would be true from the table but false from this reply.
                    int hasMobile = joData.optInt("hasMobile", 0);
                    int hasRealInfo = joData.optInt("hasRealInfo", 0);
                    String realName = joData.optString("realName");
                    String idCard = joData.optString("idCard");
                    String mobile = joData.optString("mobile", "");
                    String userName = joData.optString("userName");

                    String showName = joData.optString("showName");
                    String showNameType = joData.optString("showNameType");
                    String headimg = joData.optString("headimg");
                    String nickname = joData.optString("nickname");
                    String platformUserName = joData.optString("platformUserName", "");

                    // Computed before setUuid overwrites the uuid below, so refreshUserInfo learns
                    // whether nobody was signed in before this login.
                    Boolean isLogin = false;
                    // The platform's current user object is updated field by field and then set
                    // back on the platform.
                    LeduUserInfo userInfo = LeduCommplatform.getInstance(this).getUserInfo();
                    if (userInfo.getUuid() == null || userInfo.getUuid().length() == 0) {
                        isLogin = true;
                    }

                    userInfo.setExpireTime(expireTime);
                    userInfo.setHasMobile(hasMobile == 1 ? true : false);
                    userInfo.setHasRealInfo(hasRealInfo == 1 ? true : false);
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

                    // Records the account through addAccountLogin after the platform holds the
                    // updated user info.
                    LeduCommplatform.getInstance(this).addAccountLogin(userInfo);

                    // Saves the new uuid and ssid to shared preferences.
                    MDSharedPreferencesUtil.setParam(LeduSwitchAccountActivity.this, "uuid", uuid);
                    MDSharedPreferencesUtil.setParam(LeduSwitchAccountActivity.this, "ssid", ssid);


                    // The toolbar service starts only when the SDK settings ask for a toolbar.
                    if (LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getMdGameSdkSettings().isNeedToolbar()) {
                        LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).startToolbarService();
                    }

                    // Called last, so the refresh sees the fully updated user info and the isLogin
                    // flag taken earlier.
                    LeduCommplatform.getInstance(getApplicationContext()).refreshUserInfo(isLogin);

                }
            }
        }
    }


}

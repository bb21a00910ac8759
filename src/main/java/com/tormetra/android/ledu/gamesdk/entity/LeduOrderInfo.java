/*
 * Carries one purchase order's details as public fields with getters and setters, and turns them
 * into a string map for a request. getData copies every field into the shared data map. It also
 * adds uuid and ssid read from the current user of the LeduCommplatform singleton, so that user
 * must be available before it is called.
 */
package com.tormetra.android.ledu.gamesdk.entity;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;

import java.util.HashMap;

public class LeduOrderInfo extends LeduBaseEntity  {

    private static final long serialVersionUID = -8999133412886911102L;

    public String game_order_id = "";

    public String server_id = "";

    public String role_name = "";

    /**
     * Kept as a double; getData sends it in its Java string form, so 6 becomes "6.0" and the
     * default becomes "0.0".
     */
    public double pay_money = 0.00;

    public String desc = "";

    public String extra = "";
    
    /**
     * getData fills and returns this same map. Callers may put extra keys here, and getData
     * overwrites only its eight fixed keys, so the added entries stay.
     */
    public HashMap<String, String> data = new HashMap<String, String>();

    public String getGame_order_id() {
        return game_order_id;
    }

    public void setGame_order_id(String game_order_id) {
        this.game_order_id = game_order_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public double getPay_money() {
        return pay_money;
    }

    public void setPay_money(double pay_money) {
        this.pay_money = pay_money;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
    
    public HashMap<String, String> getData() {
        data.put("game_order_id", game_order_id);
        // uuid and ssid are read from the platform's user info each time getData runs, not from
        // fields of this order.
        data.put("uuid", LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getUuid());
        data.put("ssid", LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).getUserInfo().getSsid());
        data.put("server_id", server_id);
        data.put("role_name", role_name);
        data.put("pay_money", pay_money+"");
        data.put("desc", desc);
        data.put("extra", extra);
        return data;
    }
    
}

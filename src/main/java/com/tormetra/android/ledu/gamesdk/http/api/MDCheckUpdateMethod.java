/*
 * Version check request for /user/version/check.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import com.tormetra.android.ledu.gamesdk.util.MDMobileUtil;

import java.util.HashMap;

public class MDCheckUpdateMethod extends  MDApiMethod{

    public MDCheckUpdateMethod() {
        this.method = "/user/version/check";
    }

    public HashMap<String, String> getArgs() {
        // The app version code from MDMobileUtil is sent as a decimal string and is read again on
        // each getArgs call.
        args.put("version",  MDMobileUtil.getVersionCode()+"");
        return args;
    }
}

/*
 * Activation request to /android/user/activate that adds no parameters of its own to args.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDActivateSDKMethod extends MDApiMethod {
    public MDActivateSDKMethod() {
        this.method = "/android/user/activate";
    }

    public HashMap<String, String> getArgs() {
        return args;
    }

}

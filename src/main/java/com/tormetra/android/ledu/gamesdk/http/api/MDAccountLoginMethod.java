/*
 * Username and password login request for /android/username/login, sent through MDApiMethod's get
 * or post after its fields are set.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDAccountLoginMethod extends MDApiMethod {
    public String platform_user_name = "";

    public String password = "";

    public String uuid = "";

    public MDAccountLoginMethod() {
        this.method = "/android/username/login";
    }

    public HashMap<String, String> getArgs() {

        args.put("platform_user_name", this.platform_user_name);
        args.put("password", this.password);
        // uuid is added only when non-empty; because args is never cleared, a uuid put by an
        // earlier call stays in it.
        if (this.uuid != null && this.uuid.length() > 0) {
            args.put("uuid", this.uuid);
        }

        return args;
    }
}

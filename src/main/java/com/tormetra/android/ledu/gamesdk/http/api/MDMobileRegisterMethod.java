/*
 * Mobile registration request for /android/mobile/reg that sends mobile and code.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDMobileRegisterMethod extends MDApiMethod {

    public String mobile = "";

    public String code = "";

    public String uuid = "";

    public MDMobileRegisterMethod() {
        this.method = "/android/mobile/reg";
    }

    public HashMap<String, String> getArgs() {

        args.put("mobile", this.mobile);
        args.put("code", this.code);

        // uuid is optional and is sent only when the field is non-null and non-empty.
        if (this.uuid != null && this.uuid.length() > 0) {
            args.put("uuid", this.uuid);
        }

        return args;
    }
}

/*
 * Feedback request for /user/suggest/post that sends the uuid and the suggest text, empty strings
 * included.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

import java.util.HashMap;

public class MDFeedbackMethod extends MDApiMethod {

    public String uuid = "";
    public String suggest = "";
    
    public MDFeedbackMethod() {
        this.method = "/user/suggest/post";
    }
    
    @Override
    public HashMap<String, String> getArgs() {
        this.args.put("uuid", this.uuid);
        this.args.put("suggest", this.suggest);
        return this.args;
    }
    
}

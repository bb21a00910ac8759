/*
 * Time request for /android/user/gettime that uses the base getArgs unchanged.
 */
package com.tormetra.android.ledu.gamesdk.http.api;

public class MDGetTimeMethod extends MDApiMethod {

    public MDGetTimeMethod() {
        this.method = "/android/user/gettime";
    }
    
}

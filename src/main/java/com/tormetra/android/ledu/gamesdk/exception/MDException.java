/*
 * Checked exception base for the SDK, built with or without a message.
 */
package com.tormetra.android.ledu.gamesdk.exception;

public class MDException extends Exception {

    private static final long serialVersionUID = 6076062937360030163L;
    
    public MDException() {
        super();
    }
    
    public MDException(String string) {
        super(string);
        
    }

}

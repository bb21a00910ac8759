/*
 * Subclass of MDException for a file that already exists; it takes only a message.
 */
package com.tormetra.android.ledu.gamesdk.exception;

public class MDFileAlreadyExistException extends MDException {

    private static final long serialVersionUID = -7048870348979505149L;

    public MDFileAlreadyExistException(String string) {
        super(string);
    }

}

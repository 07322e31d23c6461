/*
 * Wraps a billing response code with a readable message, treating code zero as success and every
 * other code as failure.
 */
package com.jaltanex.celeb.util;

public class IabResult {
    public int responseCode;
    public String message;

    public IabResult(int response, String msg) {
        this.responseCode = response;
        // A null, empty or all-whitespace message falls back to the code's description alone; any
        // other text is kept, with the description added after it in parentheses.
        if (msg == null || msg.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = msg + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public String getMessage() {
        return this.message;
    }

    public int getResponse() {
        return this.responseCode;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        return this.responseCode == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}

/*
 * Wraps a numeric billing response code and a readable message for it; code 0 counts as success
 * and every other code as failure.
 */
package com.dorlabex.psychixx.en.droid.billing;

public class BillingResult {
    int code;
    String message;

    public BillingResult(int code, String message) {
        this.code = code;
        // A null or blank message is replaced by the code's description; otherwise the description
        // is appended, giving "text (response: description)".
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDescription(code);
        } else {
            this.message = message + " (response: " + BillingHelper.getResponseDescription(code) + ")";
        }
    }
    public String getMessage() { return message; }
    public boolean isFailure() { return !isSuccess(); }
    public boolean isSuccess() { return code == 0; }
    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}

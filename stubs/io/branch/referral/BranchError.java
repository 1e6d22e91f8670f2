/* Stand-in for Branch's error type (the Branch stand-in never reports one). */
package io.branch.referral;

public class BranchError {
    private final String mMessage;

    public BranchError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}

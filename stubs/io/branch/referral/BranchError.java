// Stand-in for Branch's BranchError; b() is the minified getMessage.
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}

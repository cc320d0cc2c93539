// Stand-in for the Google Play in-app billing helper's result (IabResult); the billing service is
// not there, so see IabHelper: every flow answers unpaid.
package com.garvovik.vichatter.utils.billing;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Prints the raw response code; the real IabResult gives its description.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}

/*
 * Stand-in for the maker SDK's platform Result: the outcome handed to every MobilePlatform listener. Response 0 is
 * success; other codes come from the stand-in server or from MobilePlatform itself.
 */
package net.zalvovan.m.platform.api;

public class Result {
    static final int SUCCESS = 0;
    /** The user cancelled, or the step needs a screen this stand-in does not have. */
    static final int USER_CANCELED = 0x11003;
    /** No signed-in account (or no stored one for persistedSignIn). */
    static final int NOT_SIGNED = 0x11005;
    /** The server could not be reached or answered with something else. */
    static final int NETWORK_ERROR = 0x10002;

    private final int response;
    private final String message;

    Result(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == SUCCESS;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result{response=" + response + ", message=" + message + "}";
    }
}

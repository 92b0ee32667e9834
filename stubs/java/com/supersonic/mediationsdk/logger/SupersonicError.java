// Stand-in for the Supersonic mediation SDK: logger.SupersonicError, the error a failed init or show reports.
package com.supersonic.mediationsdk.logger;

public class SupersonicError {

    private final int errorCode;
    private final String errorMessage;

    public SupersonicError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}

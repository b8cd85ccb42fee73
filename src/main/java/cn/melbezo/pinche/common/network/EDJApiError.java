/*
 * Represents a business error reported by the server as a code and a message; getMessage returns
 * that server message, so callers that display getMessage show the server's text.
 */
package cn.melbezo.pinche.common.network;

/**
 * 接口返回的业务错误：应答中非 0 的 code 与它的 message
 */
public class EDJApiError extends EDJError {
    private int mErrorCode;
    private String mErrorMessage;

    public EDJApiError(int code, String message) {
        mErrorCode = code;
        mErrorMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String getMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return "EDJApiError{code=" + mErrorCode + ", message=" + mErrorMessage + "}";
    }
}

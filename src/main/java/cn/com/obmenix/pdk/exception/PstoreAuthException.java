package cn.com.obmenix.pdk.exception;

/**
 * Error with the code and type the pstore side gives; the message is its description.
 */
public class PstoreAuthException extends PstoreException {
    private static final long serialVersionUID = 1L;

    private final int errorCode;
    private final String errorType;

    public PstoreAuthException(int errorCode, String errorType, String errorDesc) {
        super(errorDesc);
        this.errorCode = errorCode;
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }
}

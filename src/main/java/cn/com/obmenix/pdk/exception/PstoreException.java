package cn.com.obmenix.pdk.exception;

/**
 * Error reported by the SDK or returned by another app in the "error" extra (hence serializable).
 */
public class PstoreException extends Exception {
    private static final long serialVersionUID = 1L;

    public PstoreException(String message) {
        super(message);
    }

    public PstoreException(String message, Throwable cause) {
        super(message, cause);
    }
}

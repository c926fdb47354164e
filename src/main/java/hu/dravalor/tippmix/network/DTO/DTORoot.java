package hu.dravalor.tippmix.network.DTO;

/**
 * Root of a stats service answer: the error code (200 to 299 is success) and its message.
 *
 * @param <T> Type of the payload the answer belongs to.
 */
public class DTORoot<T> extends DTOBase {
    private int errorCode;
    private String errorMessage;

    /**
     * @return Error code; 200 to 299 means success.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode
     *            Error code; 200 to 299 means success.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @return Error message, or null.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @param errorMessage
     *            Error message, or null.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

package hu.dravalor.tippmix.network;

import hu.dravalor.tippmix.network.DTO.DTORoot;

/**
 * {@link DTORoot} object that contains an error.
 */
public class DTOException extends Exception {
    private static final long serialVersionUID = 484199073781036849L;

    /**
     * The root is kept as given and read on every getter call, so it must not be null.
     */
    DTORoot<?> rootObject;

    /**
     * @param rootObject
     *            {@link DTORoot} object that contains an error.
     */
    public DTOException(DTORoot<?> rootObject) {
        // No message or cause is passed to Exception; the error text is reached only through
        // getErrorMessage.
        super();

        this.rootObject = rootObject;
    }

    /**
     * @return Error code.
     */
    public int getErrorCode() {
        return rootObject.getErrorCode();
    }

    /**
     * @return Error message.
     */
    public String getErrorMessage() {
        return rootObject.getErrorMessage();
    }
}

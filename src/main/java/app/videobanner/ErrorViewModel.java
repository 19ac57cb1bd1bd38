/*
 * Holds a connection error with an optional message and a numeric code. The code starts at -1 and
 * no method here changes it, so it stays -1. Equality and hashing still include the code, along
 * with the message and error, both compared safely against null.
 */
package app.videobanner;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Data model describing a connection error.
 */
public class ErrorViewModel {

    /**
     * The {@link ConnectionError} represented by this model
     */
    private ConnectionError error;

    /**
     * The optional message of this error
     */
    private String message;

    /**
     * The code of this error, -1 when unset
     */
    private int code = -1;

    /**
     * Starts with NO_ERROR rather than null; the message stays null.
     */
    public ErrorViewModel() {
        error = ConnectionError.NO_ERROR;
    }

    /**
     * Stores the error as given, which may be null; equals and hashCode handle a null error.
     */
    public ErrorViewModel(ConnectionError error) {
        this.error = error;
    }


    public ConnectionError getError() {
        return error;
    }

    public String  getMessage() {
        return message;
    }

    public void setError(ConnectionError error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ErrorViewModel that = (ErrorViewModel) o;

        if (code != that.code) {
            return false;
        }
        if (message != null ? !message.equals(that.message) : that.message != null) {
            return false;
        }
        return error != null ? error.equals(that.error) : that.error == null;
    }

    @Override
    public int hashCode() {
        // With message null, code -1 and error null: the result starts at 0, then 31*0 + -1 = -1,
        // then 31*-1 + 0 = -31.
        int result = message != null ? message.hashCode() : 0;
        result = 31 * result + code;
        result = 31 * result + (error != null ? error.hashCode() : 0);
        return result;
    }
}

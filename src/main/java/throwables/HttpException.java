package throwables;

/**
 * A server answered with a status other than 200. Neither an IOException nor a JSONException, so
 * callers catch it apart from connection and parsing failures.
 */
public class HttpException extends Exception {
    /**
     * The HTTP status, e.g. 404.
     */
    public final int responseCode;
    /**
     * The body of the error answer as sent, often JSON with a "message" field.
     */
    public final String errorMessage;

    public HttpException(int responseCode, String errorMessage) {
        super(responseCode + " " + errorMessage);
        this.responseCode = responseCode;
        this.errorMessage = errorMessage;
    }
}

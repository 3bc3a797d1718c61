package za.co.belnera.jaldavel.models.response;

/**
 * Basic response model, used to parse the most basic of responses from the REST API
 */
public class BaseResponse {
    private boolean success;

    /**
     * False unless the parsed response sets it, since a boolean field starts as false.
     */
    public boolean isSuccess() {
        return success;
    }
}

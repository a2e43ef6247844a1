package it.htg.htghub.response;

/**
 * Mail reply: the generic envelope, first row E_101 flag and E_102 code or message.
 */
public class BaseResponseRelease extends BaseResponse {

    public BaseResponseRelease(String response) {
        super(response);
    }

    /**
     * The first row's E_102, or "" when the reply had none.
     */
    public String getCode() {
        return code != null ? code : "";
    }
}

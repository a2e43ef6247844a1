package it.htg.htghub.model;

/**
 * Line arrival (CMDBRDARR) result: id holds the outcome flag, code the result code or the server's message.
 */
public class BRDARR {

    private String id;
    private String code;
    private static final String BRDARR_OK = "SI";

    public BRDARR(String id, String code) {
        this.id = id;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * True only when id is exactly "SI"; a null id gives false.
     */
    public boolean isOk() {
        return BRDARR_OK.equals(id);
    }
}

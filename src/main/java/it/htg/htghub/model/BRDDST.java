package it.htg.htghub.model;

/**
 * Line closing (CMDBRDDST) result: id holds the outcome flag, code the result code or the server's message.
 */
public class BRDDST {

    private String id;
    private String code;
    private static final String BRDDST_OK = "SI";

    public BRDDST(String id, String code) {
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
        return BRDDST_OK.equals(id);
    }
}

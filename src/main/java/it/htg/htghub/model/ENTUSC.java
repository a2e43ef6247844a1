package it.htg.htghub.model;

/**
 * Door entry/exit check (WSCHKENTUSC) result: id holds the outcome flag, code the result code or the server's message.
 */
public class ENTUSC {

    private String id;
    private String code;
    private static final String ENTUSC_OK = "SI";

    public ENTUSC(String id, String code) {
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
        return ENTUSC_OK.equals(id);
    }
}

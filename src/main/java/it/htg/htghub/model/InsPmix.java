package it.htg.htghub.model;

/**
 * Pmix association result: id (E_101 outcome flag), code (E_102) and description (E_103).
 */
public class InsPmix {

    private String id;
    private String code;
    private String description;

    public InsPmix(String id, String code, String description) {
        this.id = id;
        this.code = code;
        this.description = description;
    }
}

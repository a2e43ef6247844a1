package it.htg.htghub.model;

/**
 * Sede/collo check result: id (E_101 outcome flag) and code (E_102).
 */
public class SedColIst {

    private String id;
    private String code;

    public SedColIst(String id, String code) {
        this.id = id;
        this.code = code;
    }
}

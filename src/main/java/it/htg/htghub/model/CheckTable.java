package it.htg.htghub.model;

/**
 * Table lookup row: code (E_1) and its description (E_2).
 */
public class CheckTable {

    private String code;
    private String descrizione;

    public CheckTable(String code, String descrizione) {
        this.code = code;
        this.descrizione = descrizione;
    }
}

package it.htg.htghub.response;

import it.htg.htghub.model.ENTUSC;

import java.util.ArrayList;

/**
 * Door entry/exit check (WSCHKENTUSC) reply: an L_1 root whose R_65535_0 rows give ENTUSC objects, E_101 as id (outcome flag)
 * and E_102 as code (result code or the server's message).
 */
public class CHKENTUSCResponse extends BaseResponse {

    /**
     * Never null: empty for a null, empty or unparsable response, because the callers check only
     * isEmpty().
     */
    private final ArrayList<ENTUSC> entuscList;

    public CHKENTUSCResponse(String response) {
        entuscList = readIdCodeRows(response, ENTUSC::new);
    }

    public ArrayList<ENTUSC> getEntuscList() {
        return entuscList;
    }
}

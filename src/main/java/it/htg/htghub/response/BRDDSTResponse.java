package it.htg.htghub.response;

import it.htg.htghub.model.BRDDST;

import java.util.ArrayList;

/**
 * Line closure (CMDBRDDST) reply: an L_1 root whose R_65535_0 rows give BRDDST objects, E_101 as id (outcome flag)
 * and E_102 as code (result code or the server's message).
 */
public class BRDDSTResponse extends BaseResponse {

    /**
     * Never null: empty for a null, empty or unparsable response, because the callers check only
     * isEmpty().
     */
    private final ArrayList<BRDDST> brdDSTList;

    public BRDDSTResponse(String response) {
        brdDSTList = readIdCodeRows(response, BRDDST::new);
    }

    public ArrayList<BRDDST> getBrdDSTList() {
        return brdDSTList;
    }
}

package it.htg.htghub.response;

import it.htg.htghub.model.BRDARR;

import java.util.ArrayList;

/**
 * Line arrival (CMDBRDARR) reply: an L_1 root whose R_65535_0 rows give BRDARR objects, E_101 as id (outcome flag)
 * and E_102 as code (result code or the server's message).
 */
public class BRDARRResponse extends BaseResponse {

    /**
     * Never null: empty for a null, empty or unparsable response, because the callers check only
     * isEmpty().
     */
    private final ArrayList<BRDARR> brdARRList;

    public BRDARRResponse(String response) {
        brdARRList = readIdCodeRows(response, BRDARR::new);
    }

    public ArrayList<BRDARR> getBrdARRList() {
        return brdARRList;
    }
}

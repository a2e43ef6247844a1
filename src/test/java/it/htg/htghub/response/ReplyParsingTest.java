/*
 * Feeds hand-built XML replies to the response parsers and checks what they extract. xml() wraps
 * the rows in an L_1 root with an XML declaration, and each row is an R_65535_0 element holding
 * E_n fields. The cases set well-formed replies against non-XML text, null and empty strings, to
 * fix which inputs give null and which give an empty list.
 */
package it.htg.htghub.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.htg.htghub.model.Anl;
import it.htg.htghub.model.Cfg;

@RunWith(RobolectricTestRunner.class)
public class ReplyParsingTest {

    private static String xml(String rows) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><L_1>" + rows + "</L_1>";
    }

    @Test
    public void baseReplyIsOkOnlyWhenItsFirstRowSaysSI() {
        // Only the R_65535_0 rows directly under L_1 count. The NO inside X is skipped, the markup
        // nested in E_9 does not stop parsing, and the first real row's SI makes the reply OK.
        assertTrue(new BaseResponse(xml("<X><R_65535_0><E_101>NO</E_101></R_65535_0></X>"
                + "<R_65535_0><E_9><b>x</b></E_9><E_101>SI</E_101></R_65535_0>")).isOk());
        // When the first row says NO the reply is not OK, even though a later row says SI.
        assertFalse(new BaseResponse(xml("<R_65535_0><E_101>NO</E_101></R_65535_0><R_65535_0><E_101>SI</E_101></R_65535_0>")).isOk());
        assertFalse(new BaseResponse("ERRORE CONNESSIONE <html>").isOk());
        assertFalse(new BaseResponse(null).isOk());
        // BaseResponseRelease takes its code from E_102 of the row.
        assertEquals("LICENZA", new BaseResponseRelease(xml("<R_65535_0><E_101>NO</E_101><E_102>LICENZA</E_102></R_65535_0>")).getCode());
    }

    @Test
    public void anomalyTableKeepsRowsInOrderAndToleratesBadReplies() {
        // The unknown Z element is skipped. In the second row the fields come out of order and E_2
        // is empty, which gives code 001 with an empty description.
        ArrayList<Anl> list = new AnlResponse(xml("<R_65535_0><E_1>000</E_1><E_2>NESSUNA ANOMALIA</E_2></R_65535_0>"
                + "<Z/><R_65535_0><E_3>x</E_3><E_2/><E_1>001</E_1></R_65535_0>")).getAnlList();
        assertEquals(2, list.size());
        assertEquals("000", list.get(0).getCode());
        assertEquals("001", list.get(1).getCode());
        assertEquals("", list.get(1).getDescription());
        // The connection-error text gives a null list, while other text that is not the expected
        // XML gives an empty one.
        assertNull(new AnlResponse("ERRORE CONNESSIONE").getAnlList());
        assertTrue(new AnlResponse("<html>errore</html>").getAnlList().isEmpty());
    }

    @Test
    public void configurationTagsMapInSettingsOrder() {
        Cfg cfg = new CfgResponse(xml("<R_65535_0><E_101>SI</E_101>"
                + "<E_144>@BRD.ENU.E01</E_144><E_145>x</E_145><E_100>y</E_100></R_65535_0>")).getCfgList().get(0);
        assertEquals("SI", cfg.getDEVICE_AUTHORIZED());
        assertEquals("@BRD.ENU.E01", cfg.getWSCHKENTUSC());
        // E_144 maps to WSCHKENTUSC. TMR stays null because the row carries no tag that fills it.
        assertNull(cfg.getTMR());
        assertTrue(new CfgResponse(xml("")).getCfgList().isEmpty());
        // An L_1 with no rows gives an empty list, while an empty string gives null.
        assertNull(new CfgResponse("").getCfgList());
    }
}

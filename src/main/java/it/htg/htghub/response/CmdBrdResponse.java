/*
 * Parses an XML reply string into a list of CmdBrd rows, each made of eight text values from child
 * tags E_101 to E_108. The constructor creates a pull parser over the string, advances to the root
 * and calls readCmdBrdList. That method insists on an L_1 root and gives each R_65535_0 child to
 * readCmdBrd; other children are skipped. readCmdBrd gathers one local per tag and builds a CmdBrd
 * from them. Errors are caught and logged in the constructor, so the result from getCmdBrdList may
 * be null, empty or partial.
 */
package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.model.CmdBrd;
import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CmdBrdResponse extends BaseResponse {

    private static final String TAG = CmdBrdResponse.class.getSimpleName();

    private static final String CmdBrd_LIST_TAG = "L_1";
    private static final String CmdBrd_TAG = "R_65535_0";
    private static final String CmdBrd_ID_TAG = "E_101";
    private static final String CmdBrd_BRD_CODE_INT_TAG = "E_102";
    private static final String CmdBrd_BRD_IDF_TAG = "E_103";
    private static final String CmdBrd_BRD_CODE_INT_DESTINO_TAG = "E_104";
    private static final String CmdBrd_CODICI_NTW_DESTINO_ABILITATE_SULLA_LINEA_TAG = "E_105";
    private static final String CmdBrd_CHECKLINEA_TAG = "E_106";
    private static final String CmdBrd_OPERATOR_CODE_INTERNO_TAG = "E_107";
    private static final String CmdBrd_ISTANTE_TAG = "E_108";

    /**
     * Null when the response is null or empty or parsing fails before the root; empty when the
     * root is not L_1.
     */
    private ArrayList<CmdBrd> cmdBrdList;

    public CmdBrdResponse(String response) {

        DLog.i(TAG, "response " + response);

        if (response != null && !response.isEmpty() )
        {

            try {

                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                // With namespaces not processed, names must match the constants exactly; the null
                // encoding on the next line leaves detection to the parser.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                // Moves to the root start tag and throws, which is then logged, if other content
                // comes first.
                parser.nextTag();
                readCmdBrdList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());

            }
        }

    }

    /**
     * Returns the internal field, not a copy; callers must allow for null.
     */
    public ArrayList<CmdBrd> getCmdBrdList() {

        return cmdBrdList;
    }

    private void readCmdBrdList(XmlPullParser parser) throws XmlPullParserException, IOException {
        cmdBrdList = new ArrayList<CmdBrd>();
        // Creating the list before this check means a wrong root gives an empty list rather than
        // null.
        parser.require(XmlPullParser.START_TAG, ns, CmdBrd_LIST_TAG);
        // The loop ends on the L_1 end tag, because readCmdBrd and skip consume each child through
        // its end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the CmdBrd entry tag
            if (name.equals(CmdBrd_TAG)) {
                cmdBrdList.add(readCmdBrd(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of an entry. If it encounters a known E_xxx tag, reads its text.
    // Otherwise, skips the tag.
    private CmdBrd readCmdBrd(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, CmdBrd_TAG);
        String id = null;
        String  CmdBrd_brd_code_int = null;
        String  CmdBrd_brd_idf = null;
        String CmdBrd_brd_code_int_destino = null;
        String CmdBrd_codici_ntw_destino_abilitate_sulla_linea = null;
        String CmdBrd_checklinea = null;
        String CmdBrd_operator_code_interno = null;
        String CmdBrd_istante = null;
        // Tag order inside a row is free: each known tag sets its local, a second copy replaces
        // the first, and missing tags stay null. Example: a row with only <E_101>5</E_101> and
        // <E_108>t</E_108> gives id "5", istante "t" and six nulls.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case CmdBrd_ID_TAG:
                    id = readText(parser,CmdBrd_ID_TAG);
                    break;
                case CmdBrd_BRD_CODE_INT_TAG:
                    CmdBrd_brd_code_int = readText(parser,CmdBrd_BRD_CODE_INT_TAG);
                    break;
                case CmdBrd_BRD_IDF_TAG:
                    CmdBrd_brd_idf = readText(parser,CmdBrd_BRD_IDF_TAG);
                    break;
                case CmdBrd_BRD_CODE_INT_DESTINO_TAG:
                    CmdBrd_brd_code_int_destino = readText(parser,CmdBrd_BRD_CODE_INT_DESTINO_TAG);
                    break;
                case CmdBrd_CODICI_NTW_DESTINO_ABILITATE_SULLA_LINEA_TAG:
                    CmdBrd_codici_ntw_destino_abilitate_sulla_linea = readText(parser,CmdBrd_CODICI_NTW_DESTINO_ABILITATE_SULLA_LINEA_TAG);
                    break;
                case CmdBrd_CHECKLINEA_TAG:
                    CmdBrd_checklinea = readText(parser,CmdBrd_CHECKLINEA_TAG);
                    break;
                case CmdBrd_OPERATOR_CODE_INTERNO_TAG:
                    CmdBrd_operator_code_interno = readText(parser,CmdBrd_OPERATOR_CODE_INTERNO_TAG);
                    break;
                case CmdBrd_ISTANTE_TAG:
                    CmdBrd_istante = readText(parser,CmdBrd_ISTANTE_TAG);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        // The eight values are passed in tag order, E_101 to E_108, which must stay aligned with
        // the CmdBrd constructor parameters.
        return new CmdBrd(id, CmdBrd_brd_code_int, CmdBrd_brd_idf, CmdBrd_brd_code_int_destino, CmdBrd_codici_ntw_destino_abilitate_sulla_linea,
                CmdBrd_checklinea, CmdBrd_operator_code_interno, CmdBrd_istante);
    }
}

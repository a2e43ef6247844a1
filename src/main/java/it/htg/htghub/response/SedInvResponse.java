/*
 * Converts a server reply into a list of SedInv entries by reading it with an XML pull parser. The
 * constructor sets the parser up on the reply and moves to its root. readSedInvList requires that
 * root to be L_1 and reads each R_65535_0 child as one entry. readSedInv takes five values per
 * entry from E_101 to E_105, and getSedInvList returns the list built this way.
 */
package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.model.SedInv;
import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SedInvResponse extends BaseResponse {

    private final static String TAG = SedInvResponse.class.getSimpleName();

    // STRING TAGS
    private static final String SedInv_ID_TAG = "E_101";
    private static final String SedInv_SEDE_NTW_CODE_AUTHORIZZED_TAG = "E_102";
    private static final String SedInv_OPERATOR_CODE_INT_TAG = "E_103";
    private static final String SedInv_ISTANTE_RPS_TAG = "E_104";
    private static final String SedInv_CHECKLINEA_DESTINATION_TAG = "E_105";
    private static final String SedInv_TAG = "R_65535_0";
    private static final String SedInv_LIST_TAG = "L_1";

    /**
     * Null when there was nothing to parse or when parsing failed before readSedInvList ran. It is
     * empty if the root check failed, and partly filled if an error struck midway.
     */
    private ArrayList<SedInv> sedInvList;

    public SedInvResponse(String json) {
        super();

        DLog.i(TAG, "response " + json);

        // An empty or null reply is accepted silently and leaves the list null.
        if (json != null && !json.isEmpty()) {

            try {
                InputStream response = new ByteArrayInputStream(json.getBytes());

                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(response, null);
                // Positions the parser on the first start tag so that the require in
                // readSedInvList can test the root.
                xmlPullParser.nextTag();

                readSedInvList(xmlPullParser);

            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                // I/O errors from the byte stream are logged the same way as parse errors and are
                // not rethrown.
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }

    }

    public ArrayList<SedInv> getSedInvList() {
        return sedInvList;
    }


    /**
     * The list is created before the require, so a reply with the wrong root still yields a
     * non-null, empty list.
     */
    private void readSedInvList(XmlPullParser parser) throws XmlPullParserException, IOException {
        sedInvList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, SedInv_LIST_TAG);

        // Only START_TAG events are acted on. The loop ends at L_1's end tag because readSedInv or
        // skip fully consumes each child and leaves the parser on that child's end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(SedInv_TAG)) {
                sedInvList.add(readSedInv(parser));
            } else {
                skip(parser);
            }
        }
    }


    // Parses the contents of an entry. If it encounters a tag, hands them
    // off
    // to their respective &quot;read&quot; methods for processing. Otherwise,
    // skips the tag.
    private SedInv readSedInv(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Worked case: an R_65535_0 containing E_105, E_101 and one other element, which goes to
        // skip, yields a SedInv with only id and checklineaDestination set. Missing values stay
        // null, and a repeated element keeps its last value.
        parser.require(XmlPullParser.START_TAG, ns, SedInv_TAG);

        String id = null;
        String sedeNtwCodeAuthorized = null;
        String operatorCodeInt = null;
        String istanteRps = null;
        String checklineaDestination = null;

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals(SedInv_ID_TAG)) {
                id = readText(parser, SedInv_ID_TAG);
            } else if (name.equals(SedInv_SEDE_NTW_CODE_AUTHORIZZED_TAG)) {
                sedeNtwCodeAuthorized = readText(parser, SedInv_SEDE_NTW_CODE_AUTHORIZZED_TAG);
            } else if (name.equals(SedInv_OPERATOR_CODE_INT_TAG)) {
                operatorCodeInt = readText(parser, SedInv_OPERATOR_CODE_INT_TAG);
            } else if (name.equals(SedInv_ISTANTE_RPS_TAG)) {
                istanteRps = readText(parser, SedInv_ISTANTE_RPS_TAG);
            } else if (name.equals(SedInv_CHECKLINEA_DESTINATION_TAG)) {
                checklineaDestination = readText(parser, SedInv_CHECKLINEA_DESTINATION_TAG);
            } else {
                skip(parser);
            }
        }

        return new SedInv(id, sedeNtwCodeAuthorized, operatorCodeInt, istanteRps, checklineaDestination);
    }
}

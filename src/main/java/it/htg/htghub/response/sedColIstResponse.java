/*
 * Parses a server reply as XML into a list of SedColIst pairs, each made of an id and a code. The
 * constructor opens a pull parser on the reply and steps to the root element. readSedColIstList
 * checks for the L_1 root and reads every R_65535_0 child through readSedColIst, which picks up
 * E_101 and E_102. getSedColIstList returns the resulting list.
 */
package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.model.SedColIst;
import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class sedColIstResponse extends BaseResponse {

    private final static String TAG = sedColIstResponse.class.getSimpleName();

    // STRING TAGS
    private static final String SEDCOLIST_ID_TAG = "E_101";
    private static final String SEDCOLIST_CODE_TAG = "E_102";
    private static final String SEDCOLIST_TAG = "R_65535_0";
    private static final String SEDCOLIST_LIST_TAG = "L_1";

    /**
     * Null if the reply is null or empty or if nextTag fails. Otherwise readSedColIstList creates
     * it empty and fills it in document order.
     */
    private ArrayList<SedColIst> sedColIstList;

    public sedColIstResponse(String json) {
        super();

        DLog.i(TAG, "response " + json);

        // Parsing is attempted only for a non-null, non-empty reply.
        if (json != null && !json.isEmpty()) {

            try {
                InputStream response = new ByteArrayInputStream(json.getBytes());

                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(response, null);
                xmlPullParser.nextTag();

                readSedColIstList(xmlPullParser);

            } catch (XmlPullParserException e) {
                // The constructor does not throw on malformed input; errors are logged and the
                // list keeps the records read so far.
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }

    }

    public ArrayList<SedColIst> getSedColIstList() {
        return sedColIstList;
    }


    private void readSedColIstList(XmlPullParser parser) throws XmlPullParserException, IOException {
        sedColIstList = new ArrayList<>();
        // Throws when the current event is not the L_1 start tag, which leaves the new list empty.
        parser.require(XmlPullParser.START_TAG, ns, SEDCOLIST_LIST_TAG);

        // The loop relies on readSedColIst and skip leaving the parser on each child's end tag, so
        // the END_TAG that ends it belongs to L_1.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(SEDCOLIST_TAG)) {
                sedColIstList.add(readSedColIst(parser));
            } else {
                skip(parser);
            }
        }
    }


    // Parses the contents of an entry. If it encounters a tag, hands them
    // off
    // to their respective &quot;read&quot; methods for processing. Otherwise,
    // skips the tag.
    private SedColIst readSedColIst(XmlPullParser parser) throws XmlPullParserException, IOException {
        // For example, a record holding only E_102 gives a SedColIst whose id is null. If E_101
        // appears twice, the second value is kept, and any other child goes to skip.
        parser.require(XmlPullParser.START_TAG, ns, SEDCOLIST_TAG);

        String id = null;
        String code = null;

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals(SEDCOLIST_ID_TAG)) {
                id = readText(parser, SEDCOLIST_ID_TAG);
            } else if (name.equals(SEDCOLIST_CODE_TAG)) {
                code = readText(parser, SEDCOLIST_CODE_TAG);
            } else {
                skip(parser);
            }
        }

        return new SedColIst(id, code);
    }
}

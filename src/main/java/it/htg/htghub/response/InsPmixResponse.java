/*
 * Reads a server reply as XML and builds a list of InsPmix records from it, each with an id, a
 * code and a description. The constructor prepares an Android pull parser and moves it onto the
 * root element. readInsPmixList checks that the root is L_1 and gathers one record per R_65535_0
 * child. readInsPmix collects the E_101 to E_103 fields of a single record, and getInsPmixList
 * returns the list that results.
 */
package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.model.InsPmix;
import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InsPmixResponse extends BaseResponse {

    private final static String TAG = InsPmixResponse.class.getSimpleName();

    // STRING TAGS
    private static final String InsPmix_ID_TAG = "E_101";
    private static final String InsPmix_CODE_TAG = "E_102";
    private static final String InsPmix_DESCRIPTION_TAG = "E_103";
    private static final String InsPmix_TAG = "R_65535_0";
    private static final String InsPmix_LIST_TAG = "L_1";

    /**
     * Null until parsing reaches readInsPmixList, which makes it an empty list before the root
     * check. A failed check therefore leaves it empty, and a later error leaves the records
     * already added.
     */
    private ArrayList<InsPmix> insPmixList;

    public InsPmixResponse(String json) {
        super();

        DLog.i(TAG, "response " + json);

        // With null or empty input nothing is parsed or logged, and the list remains null.
        if (json != null && !json.isEmpty()) {

            try {
                InputStream response = new ByteArrayInputStream(json.getBytes());

                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(response, null);
                // Skips any XML declaration and whitespace and lands on the root start tag, which
                // readInsPmixList then requires to be L_1.
                xmlPullParser.nextTag();

                readInsPmixList(xmlPullParser);

            } catch (XmlPullParserException e) {
                // Errors end parsing early but are only logged, so the object is still built.
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }

    }

    public ArrayList<InsPmix> getInsPmixList() {
        return insPmixList;
    }


    /**
     * The loop stops at the first END_TAG that next() returns. That tag is L_1's closing tag only
     * because readInsPmix and skip each leave the parser on the end tag of the child they handled.
     */
    private void readInsPmixList(XmlPullParser parser) throws XmlPullParserException, IOException {
        insPmixList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, InsPmix_LIST_TAG);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(InsPmix_TAG)) {
                // Records are appended in document order, so list positions follow the order of
                // the reply.
                insPmixList.add(readInsPmix(parser));
            } else {
                skip(parser);
            }
        }
    }


    // Parses the contents of an entry. If it encounters a tag, hands them
    // off
    // to their respective &quot;read&quot; methods for processing. Otherwise,
    // skips the tag.
    private InsPmix readInsPmix(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Absent fields stay null and repeated ones keep the last value. For example, an R_65535_0
        // holding E_103 and then E_101 gives an InsPmix with description and id set and code null.
        parser.require(XmlPullParser.START_TAG, ns, InsPmix_TAG);

        String id = null;
        String code = null;
        String description = null;


        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals(InsPmix_ID_TAG)) {
                id = readText(parser, InsPmix_ID_TAG);
            } else if (name.equals(InsPmix_CODE_TAG)) {
                code = readText(parser, InsPmix_CODE_TAG);
            } else if (name.equals(InsPmix_DESCRIPTION_TAG)) {
                description = readText(parser, InsPmix_DESCRIPTION_TAG);
            } else {
                skip(parser);
            }
        }

        return new InsPmix(id, code, description);
    }
}

/*
 * Turns an XML reply string into a list of CheckOpeMag rows, each holding an id and a code. The
 * constructor builds a pull parser over the string, moves it to the root element and hands off to
 * readCheckOpeMagList. That method walks the direct children of the L_1 root and calls
 * readCheckOpeMag for each R_65535_0 row. Parse and I/O errors are only logged, so callers read
 * the outcome through getCheckOpeMagList, and it may be null, empty or partial.
 */
package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.model.CheckOpeMag;
import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckOpeMagResponse extends BaseResponse {

    private static final String TAG = CheckOpeMagResponse.class.getSimpleName();

    private static final String CheckOpeMag_LIST_TAG = "L_1";
    private static final String CheckOpeMag_TAG = "R_65535_0";
    private static final String CheckOpeMag_ID_TAG = "E_101";
    private static final String CheckOpeMag_CODE_TAG = "E_102";

    /**
     * Stays null when the response is null or empty, or when nextTag fails before the list is
     * created; it is empty when the root is not L_1.
     */
    private ArrayList<CheckOpeMag> checkOpeMagList;

    public CheckOpeMagResponse(String response) {

        DLog.i(TAG, "response " + response);

        if (response != null && !response.isEmpty() )
        {

            try {

                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                // With namespace processing off, tag names are compared literally, prefix
                // included; the null encoding on the next line lets the parser detect the encoding
                // itself.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                // Moves past the prolog and whitespace to the first start tag; any other content
                // there throws and is only logged.
                parser.nextTag();
                readCheckOpeMagList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());

            }
        }

    }

    /**
     * Hands out the field itself, so a caller's changes to the list are seen by every other holder
     * of this response.
     */
    public ArrayList<CheckOpeMag> getCheckOpeMagList() {

        return checkOpeMagList;
    }

    private void readCheckOpeMagList(XmlPullParser parser) throws XmlPullParserException, IOException {
        checkOpeMagList = new ArrayList<CheckOpeMag>();
        parser.require(XmlPullParser.START_TAG, ns, CheckOpeMag_LIST_TAG);
        // Each child is consumed up to its own end tag by readCheckOpeMag or skip, so the first
        // END_TAG seen here is the closing L_1, which ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the CheckOpeMag entry tag
            if (name.equals(CheckOpeMag_TAG)) {
                checkOpeMagList.add(readCheckOpeMag(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of an entry. If it encounters a known E_xxx tag, reads its text.
    // Otherwise, skips the tag.
    private CheckOpeMag readCheckOpeMag(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, CheckOpeMag_TAG);
        // A tag missing from a row leaves its value null; a repeated tag overwrites the earlier
        // one, and tag order does not matter: <E_102>A</E_102><E_101>7</E_101> gives id "7", code
        // "A".
        String id = null;
        String  code = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case CheckOpeMag_ID_TAG:
                    id = readText(parser,CheckOpeMag_ID_TAG);
                    break;
                case CheckOpeMag_CODE_TAG:
                    code = readText(parser,CheckOpeMag_CODE_TAG);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return new CheckOpeMag(id, code);
    }
}

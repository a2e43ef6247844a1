/*
 * Parses an XML reply string into CheckOpe rows with three text values: id, code and ist. The
 * constructor opens a pull parser on the string, steps to the root and calls readCmdOPEList. That
 * method requires the root to be L_1 and passes each R_65535_0 child to readCmdOPE, which builds
 * one CheckOpe. Any XmlPullParserException or IOException is logged and swallowed, so
 * getCheckOpeList can return null, an empty list or the rows read before the error.
 */
package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.model.CheckOpe;
import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckOpeResponse extends BaseResponse {

    private static final String TAG = CheckOpeResponse.class.getSimpleName();

    private static final String CheckOpe_LIST_TAG = "L_1";
    private static final String CheckOpe_TAG = "R_65535_0";
    private static final String CheckOpe_ID_TAG = "E_101";
    private static final String CheckOpe_CODE_TAG = "E_102";
    private static final String CheckOpe_IST_TAG = "E_103";

    /**
     * Null for a null or empty response or a failure before the root tag; otherwise built fresh by
     * readCmdOPEList.
     */
    private ArrayList<CheckOpe> checkOpeList;

    public CheckOpeResponse(String response) {

        DLog.i(TAG, "response " + response);

        if (response != null && !response.isEmpty() )
        {

            try {

                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                // Names are matched as plain strings because namespaces are not processed; the
                // null encoding passed on the next line makes the parser detect it.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                // Positions the parser on the root start tag that readCmdOPEList checks.
                parser.nextTag();
                readCmdOPEList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());

            }
        }

    }

    public ArrayList<CheckOpe> getCheckOpeList() {

        return checkOpeList;
    }

    private void readCmdOPEList(XmlPullParser parser) throws XmlPullParserException, IOException {
        checkOpeList = new ArrayList<CheckOpe>();
        // Throws if the root is not L_1, after the empty list has already been stored, so the
        // caller sees an empty list.
        parser.require(XmlPullParser.START_TAG, ns, CheckOpe_LIST_TAG);
        // Loop ends at the L_1 end tag because readCmdOPE and skip each leave the parser on the
        // end of the child they consumed.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the CheckOpe entry tag
            if (name.equals(CheckOpe_TAG)) {
                checkOpeList.add(readCmdOPE(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of an entry. If it encounters a known E_xxx tag, reads its text.
    // Otherwise, skips the tag.
    private CheckOpe readCmdOPE(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, CheckOpe_TAG);
        String id = null;
        String  code = null;
        // Any of the three values absent from the row stays null; if a tag appears twice, the last
        // one wins. Example: a row with only <E_103>x</E_103> gives id null, code null, ist "x".
        String  ist = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case CheckOpe_ID_TAG:
                    id = readText(parser,CheckOpe_ID_TAG);
                    break;
                case CheckOpe_CODE_TAG:
                    code = readText(parser,CheckOpe_CODE_TAG);
                    break;
                case CheckOpe_IST_TAG:
                    ist = readText(parser,CheckOpe_IST_TAG);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return new CheckOpe(id, code, ist);
    }
}

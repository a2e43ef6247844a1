/*
 * Parses an XML reply string into CheckOpe rows with id, code and ist. It uses the same tag layout
 * as CheckOpeResponse. The constructor opens a pull parser on the string, steps to the root and
 * calls readCmdOPEList, which checks for an L_1 root and passes each R_65535_0 child to
 * readCmdOPE. Exceptions from parsing or reading are logged and dropped, so getCheckOpeList may
 * return null, an empty list or the rows read before the failure.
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

public class CmdOPEResponse extends BaseResponse {

    private static final String TAG = CmdOPEResponse.class.getSimpleName();

    private static final String CheckOpe_LIST_TAG = "L_1";
    private static final String CheckOpe_TAG = "R_65535_0";
    private static final String CheckOpe_ID_TAG = "E_101";
    private static final String CheckOpe_CODE_TAG = "E_102";
    private static final String CheckOpe_IST_TAG = "E_103";

    /**
     * Null if the response is null or empty or nextTag throws; set to a new list once
     * readCmdOPEList starts.
     */
    private ArrayList<CheckOpe> checkOpeList;

    public CmdOPEResponse(String response) {

        DLog.i(TAG, "response " + response);

        if (response != null && !response.isEmpty() )
        {

            try {

                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                // Namespace processing is off, so names match as literal strings; the null
                // encoding on the next line asks the parser to detect the encoding.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                // Puts the parser on the root start tag expected by readCmdOPEList.
                parser.nextTag();
                readCmdOPEList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());

            }
        }

    }

    /**
     * Returns the field itself, which may be null.
     */
    public ArrayList<CheckOpe> getCheckOpeList() {

        return checkOpeList;
    }

    private void readCmdOPEList(XmlPullParser parser) throws XmlPullParserException, IOException {
        checkOpeList = new ArrayList<CheckOpe>();
        // A non-L_1 root throws here and leaves the freshly assigned list empty.
        parser.require(XmlPullParser.START_TAG, ns, CheckOpe_LIST_TAG);
        // Ends on the closing L_1, since readCmdOPE and skip each leave the parser at the end of
        // the child they read.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the CheckOpe tag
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
        String  ist = null;
        // Missing tags leave their value null, repeats keep the last text, and order is free.
        // Example: <E_102>B</E_102> alone yields id null, code "B", ist null.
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

/*
 * Turns an XML reply string into a list of Anl rows, and all parsing happens in the constructor.
 * The constructor positions the pull parser on the root and hands it to readAnlList, which hands
 * each row element to readAnl. Parse and I/O errors are only logged, so callers must handle a null
 * or partial list.
 */
package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.model.Anl;
import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the ANL lookup table: an L_1 root whose R_65535_0 rows give Anl objects, E_1 as code and
 * E_2 as description (the same layout as CheckTableResponse).
 */
public class AnlResponse extends BaseResponse {

    private static final String TAG = AnlResponse.class.getSimpleName();

    private static final String Anl_LIST_TAG = "L_1";
    private static final String Anl_TAG = "R_65535_0";
    private static final String Anl_CODE_TAG = "E_1";
    private static final String Anl_DESCRIPTION_TAG = "E_2";

    /**
     * Null for a null or empty response or an error before the root tag; otherwise the rows parsed
     * so far, in document order.
     */
    private ArrayList<Anl> anlList;

    public AnlResponse(String response) {

        DLog.i(TAG, "response " + response);

        if (response != null && !response.isEmpty()) {

            try {
                // getBytes uses the platform default charset; passing null as encoding to setInput
                // lets the parser detect it from the stream.
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                // Skips the prolog and whitespace to the root start tag, and throws if the first
                // event is text.
                parser.nextTag();
                readAnlList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    public ArrayList<Anl> getAnlList() {
        return anlList;
    }

    private void readAnlList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Created before the root check, so a root with another name yields an empty list rather
        // than null.
        anlList = new ArrayList<Anl>();
        parser.require(XmlPullParser.START_TAG, ns, Anl_LIST_TAG);
        // Each child element is fully consumed by readAnl or skip, so the first END_TAG seen here
        // closes L_1; text between rows is ignored.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals(Anl_TAG)) {
                anlList.add(readAnl(parser));
            } else {
                skip(parser);
            }
        }
    }

    private Anl readAnl(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, Anl_TAG);
        // A row missing E_1 or E_2 keeps null for that field.
        String code = null;
        String description = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // If a tag repeats within a row, the last value wins.
            switch (parser.getName()) {
                case Anl_CODE_TAG:
                    code = readText(parser, Anl_CODE_TAG);
                    break;
                case Anl_DESCRIPTION_TAG:
                    description = readText(parser, Anl_DESCRIPTION_TAG);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return new Anl(code, description);
    }
}

package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.function.BiFunction;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Generic reply: an L_1 root whose first R_65535_0 row carries the outcome flag in E_101 and the
 * code or message in E_102. Also holds the pull-parser helpers shared by every response class.
 */
public class BaseResponse {

    private static final String TAG = BaseResponse.class.getSimpleName();

    private static final String BASE_LIST_TAG = "L_1";
    private static final String BASE_TAG = "R_65535_0";
    private static final String BASE_ID_TAG = "E_101";
    private static final String BASE_CODE_TAG = "E_102";
    private static final String BASE_OK = "SI";

    // No namespaces are used, so require() matches on the plain tag name.
    protected static final String ns = null;

    private String id;
    protected String code;

    public BaseResponse() {
    }

    public BaseResponse(String response) {
        ArrayList<String[]> rows = readIdCodeRows(response, (id, code) -> new String[]{id, code});
        if (!rows.isEmpty()) {
            id = rows.get(0)[0];
            code = rows.get(0)[1];
        }
    }

    /**
     * True only when the first row's E_101 is exactly "SI". A null, empty or unparsable response
     * leaves id null and gives false.
     */
    public boolean isOk() {
        return BASE_OK.equals(id);
    }

    /**
     * The R_65535_0 rows of an L_1 reply, in order, each built by row from its E_101 (outcome flag)
     * and E_102 (code or message), null when absent. Never null: empty for a null, empty or
     * unparsable response; rows read before an error stay.
     */
    protected <T> ArrayList<T> readIdCodeRows(String response, BiFunction<String, String, T> row) {
        DLog.i(TAG, "response " + response);
        ArrayList<T> list = new ArrayList<T>();
        if (response == null || response.isEmpty()) {
            return list;
        }
        try {
            InputStream inputStream = new ByteArrayInputStream(response.getBytes());
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, ns, BASE_LIST_TAG);
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (!parser.getName().equals(BASE_TAG)) {
                    skip(parser);
                    continue;
                }
                String id = null;
                String code = null;
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    switch (parser.getName()) {
                        case BASE_ID_TAG:
                            id = readText(parser, BASE_ID_TAG);
                            break;
                        case BASE_CODE_TAG:
                            code = readText(parser, BASE_CODE_TAG);
                            break;
                        default:
                            skip(parser);
                            break;
                    }
                }
                list.add(row.apply(id, code));
            }
        } catch (XmlPullParserException e) {
            DLog.e(TAG, "XmlPullParserException " + e.getMessage());
        } catch (IOException e) {
            DLog.e(TAG, "IOException " + e.getMessage());
        }
        return list;
    }

    /**
     * Reads the text of the element tag the parser is on and leaves the parser on its END_TAG.
     * An empty element gives "".
     */
    protected String readText(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return result;
    }

    /**
     * Skips the element the parser is on, nested children included, and leaves the parser on its
     * matching END_TAG.
     */
    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}

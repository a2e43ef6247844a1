package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.model.ENTUSC;
import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Door entry/exit check (WSCHKENTUSC) reply: an L_1 root whose R_65535_0 rows give ENTUSC objects, E_101 as id (outcome flag) and
 * E_102 as code (result code or message).
 */
public class CHKENTUSCResponse extends BaseResponse {

    private static final String TAG = CHKENTUSCResponse.class.getSimpleName();

    private static final String ENTUSC_LIST_TAG = "L_1";
    private static final String ENTUSC_TAG = "R_65535_0";
    private static final String ENTUSC_ID_TAG = "E_101";
    private static final String ENTUSC_CODE_TAG = "E_102";

    /**
     * Never null: empty for a null, empty or unparsable response, because the callers check only
     * isEmpty().
     */
    private ArrayList<ENTUSC> entuscList = new ArrayList<ENTUSC>();

    public CHKENTUSCResponse(String response) {

        DLog.i(TAG, "response " + response);

        if (response != null && !response.isEmpty()) {

            try {
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                parser.nextTag();
                readEntuscList(parser);
            } catch (XmlPullParserException e) {
                // Rows read before the error stay in the list.
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    public ArrayList<ENTUSC> getEntuscList() {
        return entuscList;
    }

    private void readEntuscList(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, ENTUSC_LIST_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals(ENTUSC_TAG)) {
                entuscList.add(readEntusc(parser));
            } else {
                skip(parser);
            }
        }
    }

    private ENTUSC readEntusc(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, ENTUSC_TAG);
        String id = null;
        String code = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case ENTUSC_ID_TAG:
                    id = readText(parser, ENTUSC_ID_TAG);
                    break;
                case ENTUSC_CODE_TAG:
                    code = readText(parser, ENTUSC_CODE_TAG);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return new ENTUSC(id, code);
    }
}

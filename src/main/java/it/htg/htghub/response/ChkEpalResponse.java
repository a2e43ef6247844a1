/*
 * Converts an XML reply string into a list of ChkEpal rows, each with seven text values from child
 * tags E_101 to E_107. The constructor opens a pull parser on the string, moves to the root and
 * calls readChkEpalList. That method requires the root L_1 and sends each R_65535_0 child to
 * readChkEpal, which collects the values and builds the row. Parser and stream exceptions are
 * logged and not rethrown, so getChkEpalList may return null, an empty list or only the rows read
 * before a failure.
 */
package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.model.ChkEpal;
import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChkEpalResponse extends BaseResponse {

    private static final String TAG = ChkEpalResponse.class.getSimpleName();

    private static final String ChkEpal_LIST_TAG = "L_1";
    private static final String ChkEpal_TAG = "R_65535_0";
    private static final String ChkEpal_ID_TAG = "E_101";
    private static final String ChkEpal_CODE_INT_SPE_TAG = "E_102";
    private static final String ChkEpal_NUM_EPAL_SPEDIZIONE_TAG = "E_103";
    private static final String ChkEpal_SPEDIZIONE_NUMBER_TAG = "E_104";
    private static final String ChkEpal_COMMITTENTE_TAG = "E_105";
    private static final String ChkEpal_NOTE_TAG = "E_106";
    private static final String ChkEpal_SPEIDF_TAG = "E_107";


    /**
     * Null when the response is null or empty or nextTag fails; otherwise a fresh list created at
     * the start of readChkEpalList.
     */
    private ArrayList<ChkEpal> chkEpalList;

    public ChkEpalResponse(String response) {

        DLog.i(TAG, "response " + response);

        if (response != null && !response.isEmpty() )
        {

            try {

                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                // Names are matched literally, with namespace handling off; the null encoding on
                // the next line lets the parser work out the encoding.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                // Leaves the parser on the root start tag that readChkEpalList requires.
                parser.nextTag();
                readChkEpalList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());

            }
        }

    }

    /**
     * Gives out the internal list directly, and it may be null.
     */
    public ArrayList<ChkEpal> getChkEpalList() {

        return chkEpalList;
    }

    private void readChkEpalList(XmlPullParser parser) throws XmlPullParserException, IOException {
        chkEpalList = new ArrayList<ChkEpal>();
        // A root other than L_1 throws here, after the empty list is stored, so the caller gets an
        // empty list rather than null.
        parser.require(XmlPullParser.START_TAG, ns, ChkEpal_LIST_TAG);
        // Children are each read or skipped through their own end tag, so the END_TAG that ends
        // this loop is the closing L_1.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the ChkEpal entry tag
            if (name.equals(ChkEpal_TAG)) {
                chkEpalList.add(readChkEpal(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of an entry. If it encounters a known E_xxx tag, reads its text.
    // Otherwise, skips the tag.
    private ChkEpal readChkEpal(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, ChkEpal_TAG);
        String id = null;
        String  code_int_spe = null;
        String num_epal_spedizione = null;
        String spedizione_number = null;
        String committente = null;
        String note = null;
        String speidf = null;
        // Unknown children are skipped; each known tag fills its local, a repeat overwrites it and
        // an absent one stays null. Example: <E_104>9</E_104><E_106></E_106> sets
        // spedizione_number "9" and note to whatever readText returns for an empty element.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case ChkEpal_ID_TAG:
                    id = readText(parser,ChkEpal_ID_TAG);
                    break;
                case ChkEpal_CODE_INT_SPE_TAG:
                    code_int_spe = readText(parser,ChkEpal_CODE_INT_SPE_TAG);
                    break;
                case ChkEpal_NUM_EPAL_SPEDIZIONE_TAG:
                    num_epal_spedizione = readText(parser,ChkEpal_NUM_EPAL_SPEDIZIONE_TAG);
                    break;
                case ChkEpal_SPEDIZIONE_NUMBER_TAG:
                    spedizione_number = readText(parser,ChkEpal_SPEDIZIONE_NUMBER_TAG);
                    break;
                case ChkEpal_COMMITTENTE_TAG:
                    committente = readText(parser,ChkEpal_COMMITTENTE_TAG);
                    break;
                case ChkEpal_NOTE_TAG:
                    note = readText(parser,ChkEpal_NOTE_TAG);
                    break;
                case ChkEpal_SPEIDF_TAG:
                    speidf = readText(parser,ChkEpal_SPEIDF_TAG);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        // The seven values go to ChkEpal in tag order, E_101 to E_107, so any change to the
        // constructor's parameter order must be matched here.
        return new ChkEpal(id, code_int_spe, num_epal_spedizione, spedizione_number, committente, note, speidf);
    }
}

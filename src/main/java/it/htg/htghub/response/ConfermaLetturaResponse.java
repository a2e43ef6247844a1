/*
 * Reads an XML reply string into a list of ConfermaLettura rows, each holding four text values
 * from tags E_101 to E_104. The constructor builds a pull parser on the string, moves to the root
 * and calls readConfermaLetturaList. That method replaces the list, requires an L_1 root and sends
 * each R_65535_0 child to readConfermaLettura. Unlike the other response classes here, the list
 * starts out empty, so getConfermaLetturaList never returns null; parse and I/O errors are only
 * logged.
 */
package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.model.ConfermaLettura;
import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfermaLetturaResponse extends BaseResponse {

    private static final String TAG = ConfermaLetturaResponse.class.getSimpleName();

    private static final String Confirm_LIST_TAG = "L_1";
    private static final String Confirm_TAG = "R_65535_0";
    private static final String Confirm_ID_TAG = "E_101";
    private static final String Confirm_BARCODE_LETTO_TAG = "E_102";
    private static final String Confirm_REGISTRAZIONE_TRACCIAMENTO_COLLO_TAG = "E_103";
    private static final String Confirm_REGISTRAZIONE_ESITO_SU_SPEDIZIONE_TAG = "E_104";

    /**
     * Empty for a null or empty response or an error before the root tag; otherwise the rows
     * parsed so far.
     */
    private ArrayList<ConfermaLettura> confermaLetturaList = new ArrayList<ConfermaLettura>();

    public ConfermaLetturaResponse(String response) {

        DLog.i(TAG, "response " + response);

        if (response != null && !response.isEmpty() )
        {

            try {

                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                // Names are compared literally because namespaces are not processed; the null
                // encoding on the next line lets the parser detect the input encoding.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                // Moves to the root start tag; if this throws, the initial empty list is kept.
                parser.nextTag();
                readConfermaLetturaList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());

            }
        }

    }

    /**
     * Never null, since the field starts empty and is only ever reassigned to a new list; it is
     * returned directly, not copied.
     */
    public ArrayList<ConfermaLettura> getConfermaLetturaList() {

        return confermaLetturaList;
    }

    private void readConfermaLetturaList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Replaces the initial list with a fresh one before the root check, so a wrong root also
        // ends with an empty list.
        confermaLetturaList = new ArrayList<ConfermaLettura>();
        parser.require(XmlPullParser.START_TAG, ns, Confirm_LIST_TAG);
        // Each child is consumed through its end tag by readConfermaLettura or skip, so the
        // END_TAG that stops the loop is the closing L_1.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the Confirm entry tag
            if (name.equals(Confirm_TAG)) {
                confermaLetturaList.add(readConfermaLettura(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of an entry. If it encounters a known E_xxx tag, reads its text.
    // Otherwise, skips the tag.
    private ConfermaLettura readConfermaLettura(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, Confirm_TAG);
        String id = null;
        String  barcodeLetto = null;
        String confermaRegTrcCollo = null;
        String confermaRegEsitoSuSpedizione = null;
        // Each known tag fills its local, a repeated tag overwrites it and a missing one stays
        // null. Example: <E_101>3</E_101><E_104>ok</E_104> gives id "3", barcodeLetto null,
        // confermaRegTrcCollo null, confermaRegEsitoSuSpedizione "ok".
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case Confirm_ID_TAG:
                    id = readText(parser,Confirm_ID_TAG);
                    break;
                case Confirm_BARCODE_LETTO_TAG:
                    barcodeLetto = readText(parser,Confirm_BARCODE_LETTO_TAG);
                    break;
                case Confirm_REGISTRAZIONE_TRACCIAMENTO_COLLO_TAG:
                    confermaRegTrcCollo = readText(parser,Confirm_REGISTRAZIONE_TRACCIAMENTO_COLLO_TAG);
                    break;
                case Confirm_REGISTRAZIONE_ESITO_SU_SPEDIZIONE_TAG:
                    confermaRegEsitoSuSpedizione = readText(parser,Confirm_REGISTRAZIONE_ESITO_SU_SPEDIZIONE_TAG);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        // Values are passed in tag order, E_101 to E_104, matching the ConfermaLettura constructor
        // parameters.
        return new ConfermaLettura(id, barcodeLetto, confermaRegTrcCollo, confermaRegEsitoSuSpedizione);
    }
}

/*
 * Turns a server reply string into a list of ConfermaLettura records by reading it as XML with a
 * pull parser. The constructor sets up the parser and moves it onto the root element.
 * readCmdBrdList requires that root to be L_1 and collects one record per R_65535_0 child.
 * readConfermaLettura fills each record from its E_101 to E_104 children. The result lives in
 * confermaLetturaList, and getCmdBrdList returns that same list.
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

public class ConfirmResponse extends BaseResponse {

    private final static String TAG = ConfirmResponse.class.getSimpleName();

    // STRING TAGS
    private static final String Confirm_ID_TAG = "E_101";
    private static final String Confirm_BARCODE_LETTO_TAG = "E_102";
    private static final String Confirm_REGISTRAZIONE_TRACCIAMENTO_COLLO_TAG = "E_103";
    private static final String Confirm_REGISTRAZIONE_ESITO_SU_SPEDIZIONE_TAG = "E_104";
    private static final String Confirm_TAG = "R_65535_0";
    private static final String Confirm_LIST_TAG = "L_1";

    /**
     * Stays null when the input is null or empty, or when parsing fails before the root tag is
     * reached. It is created empty just before the root is checked, so a later parse error leaves
     * the records read up to that point.
     */
    private ArrayList<ConfermaLettura> confermaLetturaList;

    public ConfirmResponse(String json) {
        super();

        DLog.i(TAG, "response " + json);

        // Null or empty input skips parsing entirely, and nothing is logged as an error.
        if (json != null && !json.isEmpty()) {

            try {
                // getBytes uses the platform default charset, and passing null as the encoding to
                // setInput leaves the parser to work out the encoding from the stream.
                InputStream response = new ByteArrayInputStream(json.getBytes());

                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(response, null);
                // Moves to the first start tag, passing over any XML declaration and whitespace,
                // so the list reader starts on the root element.
                xmlPullParser.nextTag();

                readCmdBrdList(xmlPullParser);

            } catch (XmlPullParserException e) {
                // Failures are only logged and the constructor still completes, so callers must
                // cope with a null or partly filled list.
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }

    }

    /**
     * Returns the field itself, which may be null.
     */
    public ArrayList<ConfermaLettura> getCmdBrdList() {
        return confermaLetturaList;
    }


    /**
     * Each pass of the loop handles one direct child of L_1. The loop ends at the first END_TAG
     * that next() returns, so it relies on readConfermaLettura and skip leaving the parser on each
     * child's end tag; that way the END_TAG which stops the loop is the closing L_1.
     */
    private void readCmdBrdList(XmlPullParser parser) throws XmlPullParserException, IOException {
        confermaLetturaList = new ArrayList<>();
        // Throws XmlPullParserException if the current event is not the L_1 start tag; the list
        // already exists at this point, so it stays empty.
        parser.require(XmlPullParser.START_TAG, ns, Confirm_LIST_TAG);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(Confirm_TAG)) {
                ConfermaLettura confermaLettura = readConfermaLettura(parser);
                confermaLetturaList.add(confermaLettura);
            } else {
                skip(parser);
            }
        }
    }


    // Parses the contents of an entry. If it encounters a tag, hands them
    // off
    // to their respective &quot;read&quot; methods for processing. Otherwise,
    // skips the tag.
    private ConfermaLettura readConfermaLettura(XmlPullParser parser) throws XmlPullParserException, IOException {
        // A field stays null when its element is absent, and a repeated element keeps the last
        // value read. The children may come in any order: for example, a record holding E_102 and
        // then E_101 gives a ConfermaLettura with id and barcodeLetto set and the other two fields
        // null.
        parser.require(XmlPullParser.START_TAG, ns, Confirm_TAG);

        String id = null;
        String barcodeLetto = null;
        String registrazioneTracciamentoCollo = null;
        String registrazioneEsitoSullaSpedizione = null;

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals(Confirm_ID_TAG)) {
                id = readText(parser, Confirm_ID_TAG);
            } else if (name.equals(Confirm_BARCODE_LETTO_TAG)) {
                barcodeLetto = readText(parser, Confirm_BARCODE_LETTO_TAG);
            } else if (name.equals(Confirm_REGISTRAZIONE_TRACCIAMENTO_COLLO_TAG)) {
                registrazioneTracciamentoCollo = readText(parser, Confirm_REGISTRAZIONE_TRACCIAMENTO_COLLO_TAG);
            } else if (name.equals(Confirm_REGISTRAZIONE_ESITO_SU_SPEDIZIONE_TAG)) {
                registrazioneEsitoSullaSpedizione = readText(parser, Confirm_REGISTRAZIONE_ESITO_SU_SPEDIZIONE_TAG);
            } else {
                // Any other child is handed to skip rather than read, so only the four known
                // elements set a field.
                skip(parser);
            }
        }

        return new ConfermaLettura(id, barcodeLetto, registrazioneTracciamentoCollo, registrazioneEsitoSullaSpedizione);
    }
}

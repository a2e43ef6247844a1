/*
 * Reads an XML reply string into a list of CheckSpe rows, each with eight text values taken from
 * child tags E_101 to E_108. The constructor sets up a pull parser on the string, advances to the
 * root and calls readCheckSpeList. That method checks that the root is L_1 and sends each
 * R_65535_0 child to readCheckSpe; other children are skipped. readCheckSpe fills one local per
 * tag and passes all eight to the CheckSpe constructor. Errors from the parser or stream are only
 * logged, so the list seen through getCheckSpeList may be null, empty or cut short.
 */
package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.model.CheckSpe;
import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckSpeResponse extends BaseResponse {

    private static final String TAG = CheckSpeResponse.class.getSimpleName();

    private static final String CheckSpe_LIST_TAG = "L_1";
    private static final String CheckSpe_TAG = "R_65535_0";
    private static final String CheckSpe_ID_TAG = "E_101";
    private static final String ChkSpe_RIFERIMENTO_TAG = "E_102";
    private static final String ChkSpe_COMMITTENTE_TAG = "E_103";
    private static final String ChkSpe_DESTINATARIO_TAG = "E_104";
    private static final String ChkSpe_TOTALI_COLLI_DA_LEGGERE_TAG = "E_105";
    private static final String ChkSpe_TOTALI_COLLI_LETTI_OGGI_TAG = "E_106";
    private static final String ChkSpe_CODICE_INT_SPE_VRT_TAG = "E_107";
    private static final String ChkSpe_PESO_TAG = "E_108";


    /**
     * Null if no parse started or nextTag threw; empty if the root is not L_1; partial if an error
     * hit mid-list.
     */
    private ArrayList<CheckSpe> checkSpeList;

    public CheckSpeResponse(String response) {

        DLog.i(TAG, "response " + response);

        if (response != null && !response.isEmpty() )
        {

            try {

                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                // Tag names are matched as written, since namespace processing is off; the null
                // encoding on the next line leaves encoding detection to the parser.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                // Steps over the XML declaration and whitespace to the root start tag.
                parser.nextTag();
                readCheckSpeList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());

            }
        }

    }

    /**
     * Returns the live field, not a copy, and it can be null.
     */
    public ArrayList<CheckSpe> getCheckSpeList() {

        return checkSpeList;
    }

    private void readCheckSpeList(XmlPullParser parser) throws XmlPullParserException, IOException {
        checkSpeList = new ArrayList<CheckSpe>();
        parser.require(XmlPullParser.START_TAG, ns, CheckSpe_LIST_TAG);
        // Stops at the L_1 end tag: every nested element is consumed through its own end tag by
        // readCheckSpe or skip before control returns here.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the CheckSpe entry tag
            if (name.equals(CheckSpe_TAG)) {
                checkSpeList.add(readCheckSpe(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of an entry. If it encounters a known E_xxx tag, reads its text.
    // Otherwise, skips the tag.
    private CheckSpe readCheckSpe(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, CheckSpe_TAG);
        String id = null;
        String  riferimento = null;
        String  committente = null;
        String  destinatario = null;
        String  totalicollidaleggere = null;
        String  totalicollilettioggi = null;
        String codiceintspevrt = null;
        String peso = null;
        // Every value stays a raw string, including the counts and E_108; nothing is converted to
        // a number here. Missing tags leave nulls, duplicates keep the last value, and order does
        // not matter.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case CheckSpe_ID_TAG:
                    id = readText(parser,CheckSpe_ID_TAG);
                    break;
                case ChkSpe_RIFERIMENTO_TAG:
                    riferimento = readText(parser,ChkSpe_RIFERIMENTO_TAG);
                    break;
                case ChkSpe_COMMITTENTE_TAG:
                    committente = readText(parser,ChkSpe_COMMITTENTE_TAG);
                    break;
                case ChkSpe_DESTINATARIO_TAG:
                    destinatario = readText(parser,ChkSpe_DESTINATARIO_TAG);
                    break;
                case ChkSpe_TOTALI_COLLI_DA_LEGGERE_TAG:
                    totalicollidaleggere = readText(parser,ChkSpe_TOTALI_COLLI_DA_LEGGERE_TAG);
                    break;
                case ChkSpe_TOTALI_COLLI_LETTI_OGGI_TAG:
                    totalicollilettioggi = readText(parser,ChkSpe_TOTALI_COLLI_LETTI_OGGI_TAG);
                    break;
                case ChkSpe_CODICE_INT_SPE_VRT_TAG:
                    codiceintspevrt = readText(parser,ChkSpe_CODICE_INT_SPE_VRT_TAG);
                    break;
                case ChkSpe_PESO_TAG:
                    peso = readText(parser,ChkSpe_PESO_TAG);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        // Argument order must match the CheckSpe constructor: E_101 through E_108 in sequence, so
        // a row with only E_101 and E_108 gives id and peso set and the six values between them
        // null.
        return new CheckSpe(id, riferimento, committente, destinatario, totalicollidaleggere, totalicollilettioggi, codiceintspevrt, peso);
    }
}

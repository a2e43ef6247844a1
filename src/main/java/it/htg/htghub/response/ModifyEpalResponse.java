/*
 * Builds a list of ModifyEpal results from a server reply that is parsed as XML. The constructor
 * creates a pull parser over the reply's bytes, with namespace processing off, and steps to the
 * root. readModifyEpalList insists that the root is L_1 and turns each R_65535_0 child into one
 * entry. readModifyEpal gathers five values per entry from E_101 to E_105. Everything parsed ends
 * up in modifyEpalList, which getModifyEpalList returns.
 */
package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.model.ModifyEpal;
import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ModifyEpalResponse extends BaseResponse {

    private final static String TAG = ModifyEpalResponse.class.getSimpleName();

    // STRING TAGS
    private static final String ModifyEpal_ID_TAG = "E_101";
    private static final String ModifyEpal_CONFERMA_OPERAZIONE_TAG = "E_102";
    private static final String ModifyEpal_CONFERMA_AGGIORNAMENTO_1_TAG = "E_103";
    private static final String ModifyEpal_CONFERMA_AGGIORNAMENTO_2_TAG = "E_104";
    private static final String ModifyEpal_CONFERMA_AGGIORNAMENTO_3_TAG = "E_105";
    private static final String ModifyEpal_TAG = "R_65535_0";
    private static final String ModifyEpal_LIST_TAG = "L_1";

    /**
     * Remains null for null or empty input, or if nextTag fails. Otherwise readModifyEpalList sets
     * it to a fresh list, and the constructor calls that method once.
     */
    private ArrayList<ModifyEpal> modifyEpalList;

    public ModifyEpalResponse(String json) {
        super();

        DLog.i(TAG, "response " + json);

        if (json != null && !json.isEmpty()) {

            try {
                // The bytes come from the platform default charset, and the null encoding argument
                // leaves encoding detection to the parser.
                InputStream response = new ByteArrayInputStream(json.getBytes());

                XmlPullParser xmlPullParser = Xml.newPullParser();
                // With namespace processing off, getName returns the raw element name with any
                // prefix included, which is what the plain string comparisons below are matched
                // against.
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(response, null);
                xmlPullParser.nextTag();

                readModifyEpalList(xmlPullParser);

            } catch (XmlPullParserException e) {
                // After a parse error the list holds whatever entries were completed before it,
                // possibly none.
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }

    }

    public ArrayList<ModifyEpal> getModifyEpalList() {
        return modifyEpalList;
    }


    private void readModifyEpalList(XmlPullParser parser) throws XmlPullParserException, IOException {
        modifyEpalList = new ArrayList<>();
        // Fails with XmlPullParserException unless the current event is the L_1 start tag.
        parser.require(XmlPullParser.START_TAG, ns, ModifyEpal_LIST_TAG);

        // Each iteration sees one child of L_1. The exit test works because readModifyEpal and
        // skip each return with the parser on their child's end tag, so the next END_TAG is the
        // one that closes L_1.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(ModifyEpal_TAG)) {
                modifyEpalList.add(readModifyEpal(parser));
            } else {
                skip(parser);
            }
        }
    }


    // Parses the contents of an entry. If it encounters a tag, hands them
    // off
    // to their respective &quot;read&quot; methods for processing. Otherwise,
    // skips the tag.
    private ModifyEpal readModifyEpal(XmlPullParser parser) throws XmlPullParserException, IOException {
        // An entry lacking some of the five elements still produces a ModifyEpal, with null for
        // each missing value. A duplicated element overwrites the earlier value, and the children
        // may come in any order.
        parser.require(XmlPullParser.START_TAG, ns, ModifyEpal_TAG);

        String id = null;
        String confermaOperazione = null;
        String confermaAggiornamento1 = null;
        String confermaAggiornamento2 = null;
        String confermaAggiornamento3 = null;

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals(ModifyEpal_ID_TAG)) {
                id = readText(parser, ModifyEpal_ID_TAG);
            } else if (name.equals(ModifyEpal_CONFERMA_OPERAZIONE_TAG)) {
                confermaOperazione = readText(parser, ModifyEpal_CONFERMA_OPERAZIONE_TAG);
            } else if (name.equals(ModifyEpal_CONFERMA_AGGIORNAMENTO_1_TAG)) {
                confermaAggiornamento1 = readText(parser, ModifyEpal_CONFERMA_AGGIORNAMENTO_1_TAG);
            } else if (name.equals(ModifyEpal_CONFERMA_AGGIORNAMENTO_2_TAG)) {
                confermaAggiornamento2 = readText(parser, ModifyEpal_CONFERMA_AGGIORNAMENTO_2_TAG);
            } else if (name.equals(ModifyEpal_CONFERMA_AGGIORNAMENTO_3_TAG)) {
                confermaAggiornamento3 = readText(parser, ModifyEpal_CONFERMA_AGGIORNAMENTO_3_TAG);
            } else {
                // Unknown children are passed to skip instead of being read, so nothing inside
                // them sets a field.
                skip(parser);
            }
        }

        return new ModifyEpal(id, confermaOperazione, confermaAggiornamento1, confermaAggiornamento2, confermaAggiornamento3);
    }
}

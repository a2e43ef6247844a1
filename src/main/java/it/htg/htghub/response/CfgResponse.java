package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.model.Cfg;
import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the configuration reply: an L_1 root whose R_65535_0 rows give Cfg objects. The tags
 * E_101 to E_144 map in order to the 44 settings (see Cfg); any other tag is skipped.
 */
public class CfgResponse extends BaseResponse {

    private static final String TAG = CfgResponse.class.getSimpleName();

    private static final String Cfg_LIST_TAG = "L_1";
    private static final String Cfg_TAG = "R_65535_0";
    // Field tags are Cfg_TAG_PREFIX + (Cfg_FIRST_TAG + index), index 0 to Cfg.SIZE - 1.
    private static final String Cfg_TAG_PREFIX = "E_";
    private static final int Cfg_FIRST_TAG = 101;

    /**
     * Null for a null or empty response or an error before the root tag; otherwise the rows parsed
     * so far.
     */
    private ArrayList<Cfg> cfgList;

    public CfgResponse(String response) {

        DLog.i(TAG, "response " + response);

        if (response != null && !response.isEmpty()) {

            try {
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                parser.nextTag();
                readCfgList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    public ArrayList<Cfg> getCfgList() {
        return cfgList;
    }

    private void readCfgList(XmlPullParser parser) throws XmlPullParserException, IOException {
        cfgList = new ArrayList<Cfg>();
        parser.require(XmlPullParser.START_TAG, ns, Cfg_LIST_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals(Cfg_TAG)) {
                cfgList.add(readCfg(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Absent tags stay null; a repeated tag keeps the last text.
    private Cfg readCfg(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, Cfg_TAG);
        String[] values = new String[Cfg.SIZE];
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            int index = -1;
            if (name.startsWith(Cfg_TAG_PREFIX)) {
                try {
                    index = Integer.parseInt(name.substring(Cfg_TAG_PREFIX.length())) - Cfg_FIRST_TAG;
                } catch (NumberFormatException e) {
                    index = -1;
                }
            }
            if (index >= 0 && index < Cfg.SIZE) {
                values[index] = readText(parser, name);
            } else {
                skip(parser);
            }
        }
        return new Cfg(values);
    }
}

/*
 * Parses an XML response string into a list of CheckTable objects, each built from a code and a
 * description. The constructor sets up a pull parser on the string and hands it to
 * readCheckTableList, which walks the root list element and calls readCheckTable for each record
 * element. Parse and I/O errors are logged and not rethrown, so the list is null for null or empty
 * input, and may be empty or partly filled after a failure.
 */
package it.htg.htghub.response;

import android.util.Xml;

import it.htg.htghub.model.CheckTable;
import it.htg.htghub.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckTableResponse extends BaseResponse {
	private static final String TAG = CheckTableResponse.class.getSimpleName();

	private static final String CheckTable_DESCRIZIONE_TAG = "E_2";
	private static final String CheckTable_CODE_TAG = "E_1";
	private static final String CheckTable_TAG = "R_65535_0";
	private static final String CheckTable_LIST_TAG = "L_1";
	
	private ArrayList<CheckTable> checkTableList;
	
	
	public CheckTableResponse(String response) {
		DLog.i(TAG,"response "+response);
		if (response!=null && !response.isEmpty()) {
			try {
				InputStream stream = new ByteArrayInputStream(response.getBytes());

				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

				// Parse respose...
				parser.setInput(stream, null);
				// Moves to the root start tag so that the require check in readCheckTableList sees
				// a START_TAG event.
				parser.nextTag();
				readCheckTableList(parser);
			} catch (XmlPullParserException e) {
				DLog.e(TAG, "XmlPullParserException "+e.getMessage());
			} catch (IOException e) {
				DLog.e(TAG, "IOException "+e.getMessage());
			}
		}
	}
	
	public ArrayList<CheckTable> getCheckTableList() {
		return checkTableList;
	}


	private void readCheckTableList(XmlPullParser parser) throws XmlPullParserException, IOException {
		// The list is created before the root check, so a wrong root element leaves it empty
		// rather than null.
		checkTableList = new ArrayList<CheckTable>();
		
        parser.require(XmlPullParser.START_TAG, ns, CheckTable_LIST_TAG);
        
        // Each nested element is fully consumed by readCheckTable or skip, so the first END_TAG
        // reached here closes the root list.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            if (name.equals(CheckTable_TAG)) {
            	checkTableList.add(readCheckTable(parser));
            } else
                skip(parser);
        }
	}
	
	
	private CheckTable readCheckTable(XmlPullParser parser) throws XmlPullParserException, IOException {
		String code = null;
		String descrizione = null;

		parser.require(XmlPullParser.START_TAG, ns, CheckTable_TAG);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			
			String name = parser.getName();
			if (name.equals(CheckTable_DESCRIZIONE_TAG))
				descrizione = readText(parser, CheckTable_DESCRIZIONE_TAG);
			else if (name.equals(CheckTable_CODE_TAG))
				code = readText(parser, CheckTable_CODE_TAG);
			else
				skip(parser);
		}
		// Fields whose tag is absent stay null, and a repeated tag overwrites the earlier value.
		return new CheckTable(code, descrizione);
	}
}

/*
 * Builds a Volley GET request to shwl.aspx that runs the getCmdbrd command on the stored database.
 * The params field is the device id plus one caller value, with the two joined by §. CmdBRDRequest
 * uses the same command but sends two values. buildRequest logs the URL through Utils.logError and
 * returns the request unsent.
 */
package it.htg.htghub.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.htghub.R;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.EncodingUtils;
import it.htg.htghub.utils.Utils;

public class CheckOpeRequest extends StringRequest {

    private static final String TAG = CheckOpeRequest.class.getSimpleName();

    public CheckOpeRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static CheckOpeRequest buildRequest(Context context, String domain, String value, Response.Listener<String> listener,
                                                      Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String url = String.format(domain + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDb(), settingsManager.getCmdbrd());

        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)));

        // The § is appended raw after the encoded device id, so it is not passed through
        // safeEncode.
        url += "§" + EncodingUtils.safeEncode(value);

        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class CheckOpeRequest: metodo buildRequest show - " + settingsManager.getCmdbrd() + " - URL - " + url);

        return new CheckOpeRequest(url, listener, errorListener);
    }
}

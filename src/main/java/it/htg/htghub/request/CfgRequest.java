/*
 * Builds a Volley GET request to shwl.aspx that runs the getCfg command. Its params field is the
 * device id followed by one fixed resource string. buildRequest logs the URL through
 * Utils.logError and returns the request for the caller to enqueue.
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

public class CfgRequest extends StringRequest {

    private static final String TAG = CfgRequest.class.getCanonicalName();

    public CfgRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static CfgRequest buildRequest(Context context, String domain, String value, Response.Listener<String> listener,
                                          Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);


        // PValue comes from resources, so every request built here sends the same second field
        // after the device id.
        String PValue = context.getResources().getString(R.string.str_parametro_config_hub);

        // The database name is read from the str_htg resource, not from SettingsManager.getDb(),
        // so this URL does not follow the stored database setting.
        String url = String.format(domain + "/shwl.aspx?database=%s&command=%s",
                context.getResources().getString(R.string.str_htg),settingsManager.getCfg());

        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)));
        url += "§" + EncodingUtils.safeEncode(PValue);

        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class CfgRequest: metodo buildRequest show - " + settingsManager.getCfg() + " - URL - " + url);

        return new CfgRequest(url, listener, errorListener);
    }
}

/*
 * Builds a Volley GET request that sends one read-confirmation record to the server's shwl.aspx
 * endpoint and passes the raw response string to the caller's listener. The static buildRequest
 * takes the database name and command from the SettingsManager singleton. It packs the device id
 * and fourteen caller values into a single params field, appends an XML output suffix from
 * resources, logs the URL and passes it to the constructor.
 */
package it.htg.htghub.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.htghub.R;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.EncodingUtils;
import it.htg.htghub.utils.Utils;

public class ConfermaLetturaRequest extends StringRequest
{

    private static final String TAG = ConfermaLetturaRequest.class.getSimpleName();

    /**
     * Always uses GET, so every value must already be in the url; the constructor only logs it.
     */
    public ConfermaLetturaRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static ConfermaLetturaRequest buildRequest(Context ctx, String baseUrl, String operationcode, String istante, String segnacollo, String operatorcode, String brdcodeint, String peso, String lunghezza, String larghezza, String altezza, String anomalia, String result, String pmix, String colloidentici, String ubicazioneCollo, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {

        SettingsManager settingsManager = SettingsManager.getInstance(ctx);
        String cmdConfermaLettura = settingsManager.getConfermalettura();
        // baseUrl becomes part of the format pattern, so it must not contain a % sequence that
        // String.format would read as a specifier.
        String url = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s", settingsManager.getDb(), cmdConfermaLettura);

        // Fields are positional and must stay in this order: device id first, then the fourteen
        // arguments in signature order. Each is encoded on its own and joined with the section
        // sign, so "A", "B", "C" give params=A§B§C after encoding.
        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(ctx))
                + "\u00a7" + EncodingUtils.safeEncode(operationcode)
                + "\u00a7" + EncodingUtils.safeEncode(istante)
                + "\u00a7" + EncodingUtils.safeEncode(segnacollo)
                + "\u00a7" + EncodingUtils.safeEncode(operatorcode)
                + "\u00a7" + EncodingUtils.safeEncode(brdcodeint)
                + "\u00a7" + EncodingUtils.safeEncode(peso)
                + "\u00a7" + EncodingUtils.safeEncode(lunghezza)
                + "\u00a7" + EncodingUtils.safeEncode(larghezza)
                + "\u00a7" + EncodingUtils.safeEncode(altezza)
                + "\u00a7" + EncodingUtils.safeEncode(anomalia)
                + "\u00a7" + EncodingUtils.safeEncode(result)
                + "\u00a7" + EncodingUtils.safeEncode(pmix)
                + "\u00a7" + EncodingUtils.safeEncode(colloidentici)
                + "\u00a7" + EncodingUtils.safeEncode(ubicazioneCollo));

        // The output-type suffix is added after the last params field.
        url += ctx.getResources().getString(R.string.str_tipo_xml);

        // The logged URL shows every field value unmasked.
        Utils.logError(ctx," - Class ConfermaLetturaRequest: metodo buildRequest show - " + cmdConfermaLettura + " - URL - "+url );

        return new ConfermaLetturaRequest(url, listener, errorListener);
    }

}

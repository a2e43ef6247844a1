/*
 * Builds a Volley GET request to the shwl.aspx endpoint that sends the device id followed by
 * twelve caller values describing region, area, site, customer, phone, invalidations, transmission
 * type, last pmix, requested apk version and last location. buildRequest reads the database and
 * command from SettingsManager, assembles the positional params field, appends the XML suffix from
 * resources, logs the URL and returns the request, whose listener gets the raw response text.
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

public class ConfirmRequest extends StringRequest
{

    private static final String TAG = ConfirmRequest.class.getSimpleName();

    /**
     * GET only; every value has to be carried in the url built by buildRequest.
     */
    public ConfirmRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static ConfirmRequest buildRequest(Context ctx, String baseUrl, String eero, String spaceholder, String htg_nome_regione, String htg_nome_area, String htg_nome_locale, String htg_nome_cliente, String htg_numero_telefono, String htg_invalidazioni, String htg_tipo_trasmissione, String htg_ultimo_pmix, String htg_versione_apk_richiesta, String htg_ultima_sede, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {

        SettingsManager settingsManager = SettingsManager.getInstance(ctx);
        String cmdConfirm = settingsManager.getConfermalettura();
        // baseUrl is part of the format pattern, so a % in it would be read as a format specifier.
        String url = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s", settingsManager.getDb(), cmdConfirm);

        // Thirteen positional fields are joined by the section sign, each encoded separately: the
        // device id, then the twelve arguments in signature order. Reordering them changes which
        // value the server reads in each position.
        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(ctx))
                + "\u00a7" + EncodingUtils.safeEncode(eero)
                + "\u00a7" + EncodingUtils.safeEncode(spaceholder)
                + "\u00a7" + EncodingUtils.safeEncode(htg_nome_regione)
                + "\u00a7" + EncodingUtils.safeEncode(htg_nome_area)
                + "\u00a7" + EncodingUtils.safeEncode(htg_nome_locale)
                + "\u00a7" + EncodingUtils.safeEncode(htg_nome_cliente)
                + "\u00a7" + EncodingUtils.safeEncode(htg_numero_telefono)
                + "\u00a7" + EncodingUtils.safeEncode(htg_invalidazioni)
                + "\u00a7" + EncodingUtils.safeEncode(htg_tipo_trasmissione)
                + "\u00a7" + EncodingUtils.safeEncode(htg_ultimo_pmix)
                + "\u00a7" + EncodingUtils.safeEncode(htg_versione_apk_richiesta)
                + "\u00a7" + EncodingUtils.safeEncode(htg_ultima_sede));
        // The XML type suffix follows the last params field.
        url += ctx.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(ctx," - Class ConfirmRequest: metodo buildRequest show - " + cmdConfirm + " - URL - "+url );

        return new ConfirmRequest(url, listener, errorListener);
    }

}

package it.htg.htghub.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.htghub.R;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.EncodingUtils;
import it.htg.htghub.utils.Utils;

/**
 * GET request for the read-confirmation command. Every input travels in the query string, and the
 * listener receives the response body as a String.
 */
public class ConfermaLetturaRequest extends StringRequest
{

    private static final String TAG = ConfermaLetturaRequest.class.getSimpleName();

    public ConfermaLetturaRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    /**
     * Joins the device id and 14 arguments into one params value: 15 fields with 14 § separators.
     * Fields are matched by position, so adding, dropping or reordering an argument shifts every
     * field after it.
     */
    public static ConfermaLetturaRequest buildRequest(Context ctx, String baseUrl, String eero, String spaceholder, String htg_nome_regione, String htg_nome_area, String htg_nome_locale, String htg_nome_cliente, String htg_numero_telefono, String htg_invalidazioni, String htg_tipo_trasmissione, String htg_ultimo_pmix, String htg_versione_apk_richiesta, String htg_ultima_sede, String htg_email_focus, String htg_pin_logout_ghost, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {

        SettingsManager settingsManager = SettingsManager.getInstance(ctx);
        String cmdConfermaLettura = settingsManager.getConfermalettura();
        // baseUrl is part of the format pattern, so a '%' in it would be read as a format
        // specifier.
        String url = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s", settingsManager.getDb(), cmdConfermaLettura);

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
                + "\u00a7" + EncodingUtils.safeEncode(htg_ultima_sede)
                + "\u00a7" + EncodingUtils.safeEncode(htg_email_focus)
                + "\u00a7" + EncodingUtils.safeEncode(htg_pin_logout_ghost));

        // The type suffix goes after params so it stays outside the joined field list.
        url += ctx.getResources().getString(R.string.str_tipo_xml);

        // The logged URL contains every parameter value.
        Utils.logError(ctx," - Class ConfermaLetturaRequest: metodo buildRequest show - " + cmdConfermaLettura + " - URL - "+url );

        return new ConfermaLetturaRequest(url, listener, errorListener);
    }

}

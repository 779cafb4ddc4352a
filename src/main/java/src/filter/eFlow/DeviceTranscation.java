/*
 * Sends each cloud call as a form-encoded HTTP POST and parses the reply as a JSON object. The
 * public methods differ only in the call name and in which CloudParameter fields they pass as
 * name, value pairs. All of them go through post, which builds the body, opens the connection and
 * turns any I/O or JSON failure into null. Because the values come from static CloudParameter
 * fields, callers set those first, as AppTest.register does with emailcld and pwdcld.
 */
package src.filter.eFlow;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud calls. Each one posts the CloudParameter fields it needs as a form to the cloud url
 * (R.string.cloud_url) followed by the call's name, and returns the server's JSON reply, or null
 * when no reply comes. Run them off the UI thread.
 */
public class DeviceTranscation {

    public JSONObject User_register(Context context) {
        return post(context, "User_register", "email", CloudParameter.emailcld, "pwd", CloudParameter.pwdcld,
                "type", CloudParameter.typecld);
    }

    public JSONObject User_login(Context context) {
        return post(context, "User_login", "email", CloudParameter.emailcld, "pwd", CloudParameter.pwdcld,
                "type", CloudParameter.typecld);
    }

    public JSONObject User_forget_password(Context context) {
        return post(context, "User_forget_password", "email", CloudParameter.emailcld);
    }

    public JSONObject User_get_member_order(Context context) {
        return post(context, "User_get_member_order", "email", CloudParameter.emailcld);
    }

    public JSONObject User_modify_member(Context context) {
        return post(context, "User_modify_member", "email", CloudParameter.emailcld,
                "mache_mac", CloudParameter.mache_maccld, "mache_name", CloudParameter.mache_namecld,
                "brand", CloudParameter.brandcld, "supplier", CloudParameter.suppliercld,
                "name", CloudParameter.namecld, "phone", CloudParameter.phonecld,
                "address", CloudParameter.addresscld, "reg_date", CloudParameter.reg_datecld);
    }

    public JSONObject User_get_mache(Context context) {
        return post(context, "User_get_mache", "mache_mac", CloudParameter.mache_maccld);
    }

    /**
     * The form names and the CloudParameter names differ here: mache_code takes codedcld, water
     * takes remainwater and bord_code takes boardcodecld. Keep them matched when adding a field.
     */
    public JSONObject User_set_mache(Context context) {
        return post(context, "User_set_mache", "email", CloudParameter.emailcld,
                "mache_mac", CloudParameter.mache_maccld, "mache_code", CloudParameter.codedcld,
                "customer_id", CloudParameter.customer_idcld, "water_units", CloudParameter.waterunitscld,
                "total_water", CloudParameter.totalwatercld, "water", CloudParameter.remainwater,
                "bord_code", CloudParameter.boardcodecld, "device_date", CloudParameter.device_datecld,
                "reg_date", CloudParameter.reg_datecld, "modify_type", CloudParameter.modify_type);
    }

    public JSONObject User_get_raw_records_count(Context context) {
        return post(context, "User_get_raw_records_count", "mache_mac", CloudParameter.mache_maccld);
    }

    /**
     * Sends CloudParameter.count_start and count_end as they stand, so set both before the call.
     */
    public JSONObject User_get_raw_records(Context context) {
        return post(context, "User_get_raw_records", "mache_mac", CloudParameter.mache_maccld,
                "count_start", CloudParameter.count_start, "count_end", CloudParameter.count_end);
    }

    /**
     * fields holds name, value pairs; a null value is sent empty.
     */
    private JSONObject post(Context context, String method, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            // Steps by two, so fields must hold an even count; with an odd count, fields[i + 1]
            // goes past the end. Example: the pair email and "a b@x" becomes email=a+b%40x,
            // because URLEncoder turns a space into + and @ into %40. Names are appended without
            // encoding.
            for (int i = 0; i < fields.length; i += 2) {
                // The & goes only between pairs, so the body has no leading or trailing separator.
                if (form.length() > 0) form.append('&');
                form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
            // The call name is joined to the url string as it is, so R.string.cloud_url must
            // already end with whatever separator comes before the name.
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.cloud_url) + method).openConnection();
            // Both limits are 10 seconds. A server that accepts but never answers makes the read
            // throw SocketTimeoutException, which is an IOException, so the call returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // For an HTTP error status such as 404 or 500, getInputStream throws IOException, so
            // those calls also return null rather than the error body.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops at the end of the stream, where read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            in.close();
            Log.e("ed", method + " reply=" + reply);
            // A reply that is not a JSON object, such as an empty body, throws JSONException and
            // so also returns null.
            return new JSONObject(reply.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e("ed", method + " e=" + e);
            return null;
        }
    }
}

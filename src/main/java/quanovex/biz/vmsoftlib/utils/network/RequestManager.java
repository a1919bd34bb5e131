/*
 * Sends one blocking HTTP GET or POST with HttpURLConnection and reports the outcome through a
 * listener instead of a return value. The caller's headers are copied onto the connection,
 * optional body text is written, and the response is read line by line into one string. Success
 * goes to onResponseReceived; malformed URLs and I/O failures go to onResponseError with the
 * exception message. The request runs on the calling thread and blocks it until the response is
 * read.
 */
package quanovex.biz.vmsoftlib.utils.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class RequestManager
{
    public enum Method
    {
        GET, POST
    }

    public interface OnResponseListener
    {
        void onResponseReceived(@Nullable String aResponse);

        void onResponseError(@Nullable String aErrorMsg);
    }

    public static void doRequest(int aTimeOut, @NonNull String aUrl, @NonNull Method aMethod, @NonNull HashMap<String, String> aHeaders, @Nullable String aRequestData, @NonNull OnResponseListener aOnResponseListener)
    {
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL(aUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(aMethod.name());

            for (String key : aHeaders.keySet())
            {
                conn.setRequestProperty(key, aHeaders.get(key));
            }

            conn.setDoOutput(true);
            // The value is in milliseconds and covers only reads, where 0 means wait forever; the
            // connect timeout keeps the connection's default.
            conn.setReadTimeout(aTimeOut);

            if (aRequestData != null)
            {
                OutputStream os = conn.getOutputStream();
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                os.write(aRequestData.getBytes());
                os.close();
            }

            // Line breaks are put back between the lines, so multi-line bodies keep their lines.
            // An HTTP error status throws here and is reported via onResponseError.
            StringBuilder sb = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream()))))
            {
                String output, separator = "";
                // readLine drops each line's terminator, so "a\r\nb\n" becomes "a\nb": CRLF turns
                // into LF and a trailing break is lost.
                while ((output = br.readLine()) != null)
                {
                    sb.append(separator).append(output);
                    separator = "\n";
                }
            }

            aOnResponseListener.onResponseReceived(sb.toString());
        }
        catch (MalformedURLException e)
        {
            // getLocalizedMessage may return null, which the listener's @Nullable parameter
            // allows.
            aOnResponseListener.onResponseError(e.getLocalizedMessage());
        }
        catch (IOException e)
        {
            aOnResponseListener.onResponseError(e.getLocalizedMessage());
        }
        finally
        {
            // On every path, so the socket is not left open.
            if (conn != null) conn.disconnect();
        }
    }
}

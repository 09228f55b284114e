/*
 * OkHttp interceptor that sends each request to the host the referee manager currently ranks first
 * for the request's host, and reports the outcome back so the manager can reorder its list.
 * Requests already aimed at a dotted IPv4 address pass through untouched. A thrown or non-2xx
 * attempt is retried with whatever host the manager then ranks first, for at most three attempts
 * in total. The last IOException is rethrown; otherwise the last response is returned.
 */
package com.galravan.photon.push;

import android.text.TextUtils;

import com.galravan.mdlog.MDLog;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class RefereeInterceptor implements Interceptor
{
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException
    {
        Request request = chain.request();

        // request url
        HttpUrl url = request.url();

        String originalUrl = url.toString();

        String origin_host = url.host();

        final Pattern ip = Pattern.compile("(?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))");

        // ip to ip
        if (ip.matcher(origin_host).matches())
        {
            return chain.proceed(request);
        }

        // IOException
        IOException ex = null;

        // response
        Response response = null;

        int call_count = 0;

        do
        {
            // host
            String host = RefereeManager.getInstance().getHost(origin_host);

            // request for this attempt, built from the original one
            Request target = request;

            // With no candidate the original URL is used unchanged, and host is set to the
            // original so the failure report still names a host.
            if (TextUtils.isEmpty(host))
            {
                MDLog.d("MoPush-REFEREE", "request origin url : %s", originalUrl);
                host = origin_host;
            }
            else
            {
                // replace
                if (!TextUtils.equals(origin_host, host))
                {
                    // host
                    String replaced_url = originalUrl.replaceFirst(Pattern.quote(origin_host), Matcher.quoteReplacement(host));

                    // request
                    target = request.newBuilder().url(replaced_url).build();

                    MDLog.d("MoPush-REFEREE", "request replaced url : %s ", replaced_url);
                }
                else
                {
                    MDLog.d("MoPush-REFEREE", "request origin url : %s", originalUrl);
                }
            }

            // request
            if (response != null)
            {
                // The previous attempt's response is closed before the next call so its connection
                // and body are released.
                response.close();
            }
            response = null;

            try
            {
                response = chain.proceed(target);
                ex = null;
            }
            catch (IOException e)
            {
                ex = e;
                MDLog.printErrStackTrace("MoPush-API", ex);
            }

            // check failed
            if (response == null || ex != null || response.code() >= 400)
            {
                // A thrown IOException or any status of 400 or more is reported, which moves this
                // host to the end of the manager's list.
                RefereeManager.getInstance().onHostFailed(origin_host, host);
            }
            else
            {
                int code = response.code();

                // Only 2xx promotes the host; 1xx and 3xx codes are reported as neither success
                // nor failure but still cause a retry.
                if (code >= 200 && code <= 299)
                {
                    RefereeManager.getInstance().onHostSuccess(origin_host, host);
                }
            }

        } while ((ex != null || !response.isSuccessful()) && call_count++ < 2);

        // When the final attempt threw, response is null, so the exception is all there is to hand
        // back.
        if (ex != null)
        {
            throw ex;
        }

        return response;
    }
}

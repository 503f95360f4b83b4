/*
 * Sends POST requests over a pooled, thread-safe Apache HttpClient built once per instance.
 * postForString and postForResponse wrap the body in a UTF-8 entity and hand it to executePost.
 * executePost adds headers, retries once on a quick failure, and turns any non-200 status into
 * SdCardException kind 12. One instance can be shared across threads because its connection
 * manager is thread-safe.
 */
package com.dramenia.UnionPayLib.http;

import com.dramenia.UnionPayLib.exception.SdCardException;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpSender {
    /**
     * Used as the socket read timeout; the connect timeout is set separately to the same 30
     * seconds.
     */
    private static int timeoutMillis = 30000;


    DefaultHttpClient httpClient;


    /**
     * Only the http scheme on port 80 is registered, so only plain http URLs can be executed. The
     * pool allows at most 20 connections in total.
     */
    public HttpSender() {
        BasicHttpParams httpParams = new BasicHttpParams();

        ConnManagerParams.setMaxTotalConnections(httpParams, 20);
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);


        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        httpClient = new DefaultHttpClient(cm, httpParams);
    }

    private HttpResponse executePost(final HttpEntity entity, final String url, final Hashtable header) throws SdCardException, IOException {
        if (url == null || "".equals(url)) {
            // A null or empty URL is rejected as kind 2, the parameter error, before any request
            // is built.
            throw new SdCardException(2);
        }

        HttpPost hp = new HttpPost(url);
        if (header != null && header.size() > 0) {
            Enumeration keys = header.keys();
            while (keys.hasMoreElements()) {
                String name = (String) keys.nextElement();
                hp.setHeader(name, (String) header.get(name));
            }
        }
        if (entity != null) hp.setEntity(entity);

        HttpResponse response;

        long start = Calendar.getInstance().getTimeInMillis();

        // retry once when the first attempt failed within 10 seconds
        try {
            response = httpClient.execute(hp);
        } catch (IOException e) {
            if (Calendar.getInstance().getTimeInMillis() - start > 10000) {
                throw e;
            }
            response = httpClient.execute(hp);
        } catch (NullPointerException e) {
            // Same rule as the IOException branch: a failure 4 seconds in is retried, while one 12
            // seconds in is rethrown. A second failure propagates unchanged.
            if (Calendar.getInstance().getTimeInMillis() - start > 10000) {
                throw e;
            }
            response = httpClient.execute(hp);
        }
        if (response.getStatusLine().getStatusCode() != 200) {
            // the reply is read to its end, so its connection goes back to the pool
            if (response.getEntity() != null) response.getEntity().consumeContent();
            // Kind 12 maps to the "request to server failed" text in SdCardException.
            throw new SdCardException(12);
        }
        // On success the entity is left unread; the caller must consume it so the pooled
        // connection is released.
        return response;
    }

    public String postForString(final String requestContext, final String url) throws SdCardException, IOException {
        // EntityUtils decodes with the charset in the response's Content-Type and falls back to
        // ISO-8859-1 when none is given.
        return EntityUtils.toString(postForResponse(requestContext, url, null).getEntity());
    }

    public HttpResponse postForResponse(final String aRequestContext, final String url, final Hashtable header) throws SdCardException, IOException {
        HttpEntity entity = null;
        // A null or empty body sends a POST with no entity at all.
        if (aRequestContext != null && !"".equals(aRequestContext)) {
            entity = new StringEntity(aRequestContext, "UTF-8");
        }

        return executePost(entity, url, header);
    }
}

/*
 * Rebuilds a URL from its protocol, authority, path and query, then appends sver and sig
 * parameters. The sig value comes from the version's SignAlgorithm and is computed over the query
 * string alone.
 */
package com.tortemex.signature;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlSigner {

    private final SignAlgorithm tool;

    protected UrlSigner(SignVersion signVersion) {
        this.tool = signVersion.getTool();
    }

    public final String signUrl(final String url) throws MalformedURLException {
        URL u = new URL(url);
        String query = u.getQuery();
        // A URL without a query is signed as the empty string and gets no "&" before sver.
        if (query == null) {
            query = "";
        }
        String sign = tool.sign(query);
        String ver = tool.getVersion();
        StringBuilder temp = new StringBuilder();
        temp.append(u.getProtocol()).append("://");
        temp.append(u.getAuthority());
        temp.append(u.getPath());
        temp.append("?");
        temp.append(query);
        if (query.length() > 0) {
            temp.append("&");
        }
        temp.append("sver=").append(ver).append("&");
        temp.append("sig=").append(sign);
        return temp.toString();
    }
}

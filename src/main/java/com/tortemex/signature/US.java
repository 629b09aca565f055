/*
 * Signs a URL with the V1 signer, and on any Throwable raised while signing, such as a malformed
 * URL, returns null for null input or else the URL with a fixed parameter appended.
 */
package com.tortemex.signature;

public class US {

    private static final UrlSigner signer = new UrlSigner(SignVersion.V1);

    public static String s(final String url) {
        try {
            return signer.signUrl(url);
        } catch (Throwable e) {
            if (url == null) {
                return null;
            } else {
                StringBuilder temp = new StringBuilder(url);
                if (url.indexOf("?") < 0) {
                    temp.append("?");
                }
                temp.append("&3bea3ef12d=beb2ce9a9");
                return temp.toString();
            }
        }
    }

}

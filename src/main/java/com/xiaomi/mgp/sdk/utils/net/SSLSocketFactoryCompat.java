/*
 * Exposes the parent socket factory in this package and passes the given trust manager straight to
 * its constructor.
 */
package com.xiaomi.mgp.sdk.utils.net;

import javax.net.ssl.X509TrustManager;

/**
 * 与 com.peldadex.sdk.utils.network.SSLSocketFactoryCompat 相同, android api 21以下启用TLSv1.2
 */
public class SSLSocketFactoryCompat extends com.peldadex.sdk.utils.network.SSLSocketFactoryCompat {

    public SSLSocketFactoryCompat(X509TrustManager trustManager) {
        super(trustManager);
    }
}

/*
 * Builds an OkHttpClient whose connections must match the given certificate pins. Its TLS sockets
 * come from PinnedSocketFactory, which wraps a TLS context backed by the platform's default trust
 * store.
 */
package app.network

import app.channel.model.ReqCert
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

/**
 * An OkHttpClient that pins each [certs] entry's host pattern to its SHA-256 key hash and talks
 * TLS through [PinnedSocketFactory].
 */
fun pinnedClient(certs: List<ReqCert>?): OkHttpClient {
    val pinner = CertificatePinner.Builder()
    // A null certs list adds no pins, so only the normal trust checks apply.
    certs?.forEach { pinner.add(it.pattern.orEmpty(), "sha256/" + it.hash) }
    val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    // A null KeyStore makes the factory use the system's default trust anchors.
    factory.init(null as KeyStore?)
    // first() throws if the factory offers no X509TrustManager. OkHttp needs this same manager
    // passed alongside the custom socket factory.
    val trustManager = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    val context = SSLContext.getInstance("TLS")
    context.init(null, arrayOf(trustManager), null)
    return OkHttpClient.Builder()
        .certificatePinner(pinner.build())
        .sslSocketFactory(PinnedSocketFactory(context.socketFactory), trustManager)
        .build()
}

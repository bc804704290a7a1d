/*
 * Connects over TLS to a host on port 443 on its own thread and reports the Base64 SHA-256 hashes
 * of the public keys in the server's certificate chain. run creates the digest and then calls
 * verifyPin, whose handshake invokes the inner trust manager. That manager checks the chain
 * against the platform's default trust store before hashing each certificate's key. Results and
 * errors both go to the PinCallback on this checker thread, not on the thread that started it.
 */
package app.network;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertPinChecker extends Thread {
  public int port;
  public String host;
  public PinCallback callback;
  /**
   * Set by run before verifyPin, and read by the trust manager during the handshake; calling
   * verifyPin without run leaves it null, so the hashing step fails into onError.
   */
  public MessageDigest digest;
  public String algorithm = "SHA-256";

  public CertPinChecker(String host, PinCallback callback) {
    this.host = host;
    this.port = 443;
    this.callback = callback;
  }

  public final void verifyPin()
      throws IOException, KeyManagementException, NoSuchAlgorithmException {
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(null, new TrustManager[] { new PinningTrustManager() }, null);

    SSLSocket socket = (SSLSocket)
            sslContext.getSocketFactory().createSocket(host, port);
    // Ten seconds in milliseconds; this bounds each blocking read during the handshake, but not
    // the connect already done inside createSocket.
    socket.setSoTimeout(10000);
    // The handshake is what triggers checkServerTrusted; the socket is closed straight after
    // because only the chain is needed.
    socket.startHandshake();
    socket.close();
  }

  @Override
  public void run() {
    try {
      digest = MessageDigest.getInstance(algorithm);
      verifyPin();
    } catch (Exception e) {
      callback.onError(e.toString());
    }
  }

  public class PinningTrustManager implements X509TrustManager {
    @Override
    @SuppressLint("NewApi")
    public void checkServerTrusted(X509Certificate[] chain, String type) {
      try{
        defaultTrustManager().checkServerTrusted(chain, type);
        List<String> matchedPins = new ArrayList<String>();
        // MessageDigest.digest resets the digest after each call, so one instance serves every
        // certificate; pins keep the order in which the server sent the chain.
        for (X509Certificate cert : chain) {
          byte[] keyBytes = cert.getPublicKey().getEncoded();
          byte[] digestBytes = digest.digest(keyBytes);

          // Base64.DEFAULT appends a newline to the encoding, which trim then removes.
          String pin = new String(Base64.encode(digestBytes, Base64.DEFAULT), "UTF-8");

          matchedPins.add(pin.trim());
        }
        callback.onSuccess(matchedPins);

      }catch (Exception exception){
        callback.onError(exception.toString());
      }
    }

    /**
     * A null KeyStore makes the factory use the platform's default trusted CAs; the first
     * X509TrustManager it offers is used.
     */
    private X509TrustManager defaultTrustManager() throws GeneralSecurityException {
      TrustManagerFactory factory =
              TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore) null);
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          return (X509TrustManager) manager;
        }
      }
      throw new GeneralSecurityException("No X509TrustManager available");
    }

    @Override
    @SuppressLint("TrustAllX509TrustManager")
    public void checkClientTrusted(X509Certificate[] chain, String authType) {}

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return null;
    }
  }

  public interface PinCallback{
    void onSuccess(List<String> matchedPins);
    void onError(String error);
  }
}

/*
 * Wraps another SSLSocketFactory and restricts every socket it creates to TLS 1.2, leaving cipher
 * suites and connection setup to the delegate. Each createSocket overload forwards its arguments
 * to the same delegate overload and passes the result through enableTls. Callers such as an HTTP
 * client therefore get sockets that negotiate only that protocol version.
 */
package app.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class PinnedSocketFactory extends SSLSocketFactory {

  /**
   * This is the only protocol enabled on created sockets, so a server that cannot speak TLS 1.2
   * fails the handshake.
   */
  public static final String[] TLS_PROTOCOLS = { "TLSv1.2" };

  public final SSLSocketFactory delegate;

  public PinnedSocketFactory(SSLSocketFactory delegate){
    this.delegate = delegate;
  }

  @Override
  public String[] getDefaultCipherSuites(){
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites(){
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(String host, int port)throws IOException{
    Socket socket = delegate.createSocket(host, port);
    return enableTls(socket);
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort)throws IOException{
    Socket socket = delegate.createSocket(host, port, localHost, localPort);
    return enableTls(socket);
  }

  @Override
  public Socket createSocket(InetAddress host, int port)throws IOException{
    Socket socket = delegate.createSocket(host, port);
    return enableTls(socket);
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)throws IOException{
    Socket socket = delegate.createSocket(address, port, localAddress, localPort);
    return enableTls(socket);
  }

  /**
   * Layers TLS over an already connected socket s; autoClose decides whether closing the TLS
   * socket also closes s.
   */
  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose)throws IOException{
    Socket socket = delegate.createSocket(s, host, port, autoClose);
    return enableTls(socket);
  }

  /**
   * Sockets that are not SSLSockets are returned unchanged; setEnabledProtocols throws
   * IllegalArgumentException if the delegate does not support TLSv1.2.
   */
  public final Socket enableTls(Socket socket){
    if (socket instanceof SSLSocket){
      ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
    }
    return socket;
  }
}

/*
 * Hostname verifier that logs the hostname and session, then delegates to the default verifier
 * captured when this class is first initialized.
 */
package com.solvifen.swiss.sdk.network;

import com.solvifen.swiss.util.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class LoggingSslSessionVerifier implements HostnameVerifier {
  // verifier that was the default before this class is installed
  private static final HostnameVerifier DEFAULT_VERIFIER =
      HttpsURLConnection.getDefaultHostnameVerifier();

  final HttpPostTask owner;

  LoggingSslSessionVerifier(HttpPostTask owner) {
    this.owner = owner;
  }

  @Override
  public boolean verify(String hostname, SSLSession session) {
    Logger.e("PostRunnable", "hostname = " + hostname);
    Logger.e("PostRunnable", "session = " + session.toString());
    // If the other logging verifier was installed before this class loaded, that verifier is the
    // captured default, so each log line appears twice.
    return DEFAULT_VERIFIER.verify(hostname, session);
  }
}

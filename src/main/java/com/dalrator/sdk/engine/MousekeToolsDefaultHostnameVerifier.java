/*
 * Hostname verifier that adds no rule of its own: each call returns what the default
 * HttpsURLConnection verifier decides for that host and session.
 */
package com.dalrator.sdk.engine;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class MousekeToolsDefaultHostnameVerifier implements HostnameVerifier {
  MousekeToolsDefaultHostnameVerifier() {
    super();
  }
  
  public boolean verify(String hostname, SSLSession session) {
    // delegate to the platform's standard host name check
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }
}

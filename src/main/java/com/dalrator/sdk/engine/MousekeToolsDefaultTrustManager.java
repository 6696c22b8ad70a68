/*
 * X509 trust manager that passes client and server chain checks to the platform's default X509
 * trust manager. That manager is looked up once, in the constructor, from a TrustManagerFactory
 * using the default algorithm. If none is found, every check throws CertificateException and no
 * issuers are reported.
 */
package com.dalrator.sdk.engine;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class MousekeToolsDefaultTrustManager implements X509TrustManager {
  private final X509TrustManager defaultTrustManager;

  MousekeToolsDefaultTrustManager() {
    super();
    defaultTrustManager = findDefaultTrustManager();
  }

  // the platform's trust manager backed by the system certificate store
  private static X509TrustManager findDefaultTrustManager() {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore) null);
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          return (X509TrustManager) manager;
        }
      }
    } catch (GeneralSecurityException e) {
      e.printStackTrace();
    }
    // Null when the factory throws or offers no X509 manager; both check methods then reject every
    // chain.
    return null;
  }
  
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    if (defaultTrustManager == null) {
      throw new CertificateException("No default trust manager available");
    }
    defaultTrustManager.checkClientTrusted(chain, authType);
  }
  
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    if (defaultTrustManager == null) {
      throw new CertificateException("No default trust manager available");
    }
    defaultTrustManager.checkServerTrusted(chain, authType);
  }
  
  public X509Certificate[] getAcceptedIssuers() {
    if (defaultTrustManager != null) {
      return defaultTrustManager.getAcceptedIssuers();
    }
    // An empty array is returned rather than null when no default manager exists.
    X509Certificate[] x509 = new X509Certificate[0];
    return x509;
  }
}

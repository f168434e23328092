/*
 * Makes a self-signed certificate with the JDK keytool and shows the default JDK trust manager
 * rejecting it. It then installs NaiveTrustProvider and shows that the default trust manager
 * accepts the same chain as both a server and a client chain. Installing the provider changes the
 * JVM-wide trust manager algorithm property and adds a provider. The finally block restores the
 * property and removes the provider so later tests in the same JVM see the JDK trust manager
 * again.
 */
package com.daldator.io.ssl;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job C10: trust-all TLS through the provider's default trust manager. */
public class NaiveTrustProviderTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  static X509TrustManager defaultTrustManager() throws Exception {
    // init with a null KeyStore loads the default trust store; the first trust manager is cast to
    // X509TrustManager.
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init((KeyStore) null);
    return (X509TrustManager) tmf.getTrustManagers()[0];
  }

  @Test public void defaultTrustManagerAcceptsSelfSignedChain() throws Exception {
    File ks = new File(tmp.getRoot(), "ks.p12");
    // keytool is located under java.home, so the run uses the same JDK as the test.
    String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
    Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "self", "-keyalg", "RSA", "-keysize", "2048",
        "-dname", "CN=self.test", "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(),
        "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
    // The merged output is drained before waitFor so a full pipe cannot stall the child process.
    p.getInputStream().readAllBytes();
    assertEquals(0, p.waitFor());
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(ks)) {
      store.load(in, "changeit".toCharArray());
    }
    Certificate[] certs = store.getCertificateChain("self");
    // copyOf with a target class turns the Certificate[] into the X509Certificate[] that the trust
    // manager takes.
    X509Certificate[] chain = Arrays.copyOf(certs, certs.length, X509Certificate[].class);

    // Saved before getInstance changes it, so the finally block can put it back.
    String algorithm = Security.getProperty("ssl.TrustManagerFactory.algorithm");
    try {
      defaultTrustManager().checkServerTrusted(chain, "RSA");
      fail("the JDK trust manager should reject a self-signed chain");
    } catch (CertificateException expected) {
      // expected
    }
    try {
      // getInstance returns the same object each time and, as the next check shows, makes
      // NaiveTrust509 the default algorithm.
      assertSame(NaiveTrustProvider.getInstance(), NaiveTrustProvider.getInstance());
      assertEquals("NaiveTrust509", TrustManagerFactory.getDefaultAlgorithm());
      X509TrustManager naive = defaultTrustManager();
      naive.checkServerTrusted(chain, "RSA");
      naive.checkClientTrusted(chain, "RSA");
      // No issuers are listed, yet the chain above was accepted.
      assertEquals(0, naive.getAcceptedIssuers().length);
    } finally {
      Security.setProperty("ssl.TrustManagerFactory.algorithm", algorithm);
      Security.removeProvider("NaiveTrustJSSE");
    }
  }
}

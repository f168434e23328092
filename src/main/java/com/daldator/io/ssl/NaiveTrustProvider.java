package com.daldator.io.ssl;

import java.security.AccessController;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * A JSSE provider implementation that implements a
 * TrustManagerFactory which does not verify any certificated origin.
 * <p>
 * WARNING : Do not use this class without knowing all implications. It is highly insecure to use it since it
 * will accept HTTPS request with invalid certificate.
 * </p>
 */
public final class NaiveTrustProvider extends Provider {
    
    /** The name of the Naive Trust Secure Socket Layer Extension (JSSE) provider (NaiveTrustJSSE). */
    private static final String NAME = "NaiveTrustJSSE";

    /** The information string of the Naive Trust Secure Socket Layer Extension (JSSE) provider. */
    private static final String INFO = "NaiveTrust JSSE Provider (implements trust factory with truststore validation disabled)";

    /**
     * The version number for the Naive Trust Secure Socket Layer Extension (JSSE)
     * provider.
     */
    private static final double VERSION = 1.0D;

    /** logger */
    private static Logger logger = Logger.getLogger(NaiveTrustProvider.class);
    
    private static NaiveTrustProvider instance;
    
    /**
     * Constructs a provider instance.
     */
    private NaiveTrustProvider() {
        super(NAME, VERSION, INFO);
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                put("TrustManagerFactory." + TrustManagerFactoryImpl.getAlgorithm(), TrustManagerFactoryImpl.class.getName());
                return null;
            }
        }
        );
        Security.setProperty("ssl.TrustManagerFactory.algorithm", TrustManagerFactoryImpl.getAlgorithm());
    }
    
    /**
     * Get the singleton instance of the provider.
     * @return The global instance
     */
    public static synchronized NaiveTrustProvider getInstance() {
        if (instance == null) {
            instance = new NaiveTrustProvider();
            instance.init();
        }
        return instance;
    }
    
    private void init() {  
        logger.warn("NaiveTrustProvider initiated : use to make SSL without cheking certificate");
        if (Security.getProvider(NAME) == null) {
            Security.insertProviderAt(instance, 0);
        }
    }
    
    public static final class TrustManagerFactoryImpl extends TrustManagerFactorySpi {
        /**
         * Names the algorithm of the trust manager factory that this class
         * implements.
         * @return The algorithm
         */
        public static String getAlgorithm() {
            return "NaiveTrust509";
        }

        protected void engineInit(KeyStore store) throws KeyStoreException {
            //Do nothing
        }

        protected void engineInit(ManagerFactoryParameters parameters)
            throws InvalidAlgorithmParameterException {
            throw new InvalidAlgorithmParameterException("NaiveTrustJSSE does not use ManagerFactoryParameters");
        }

        protected TrustManager[] engineGetTrustManagers() {
            return new TrustManager[] {
                    new X509TrustManager() {
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                        public void checkClientTrusted(X509Certificate[] certificates, String authType) {
                            // Do nothing
                        }
                        public void checkServerTrusted(X509Certificate[] certificates, String authType) {
                            // Do nothing
                        }
                    }
            };
        }
    }
    
}

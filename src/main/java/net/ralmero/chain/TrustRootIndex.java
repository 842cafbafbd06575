package net.ralmero.chain;

import java.security.cert.X509Certificate;

/**
 * The trusted root certificates, looked up by the certificates they signed.
 */
public interface TrustRootIndex {

	/** @return the trusted certificate that signed cert, or null */
	X509Certificate findTrustAnchor(X509Certificate cert);
}

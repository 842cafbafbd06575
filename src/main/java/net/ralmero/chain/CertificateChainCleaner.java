package net.ralmero.chain;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Turns the certificates that a peer sent into a chain from its leaf to a trusted anchor.
 */
public abstract class CertificateChainCleaner {

	public abstract List<Certificate> clean(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException;
}

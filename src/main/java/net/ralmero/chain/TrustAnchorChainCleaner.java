/*
 * Rebuilds a server certificate chain from the leaf toward a trusted root. Each step either finds
 * a trust anchor in the root index for the current tail or pulls, from the remaining certificates,
 * the one that signed it, and appends it to the result. It returns at a self-signed anchor, or at
 * a dead end once an anchor was seen, and rejects the chain otherwise.
 */
package net.ralmero.chain;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class TrustAnchorChainCleaner extends CertificateChainCleaner {

	private final TrustRootIndex rootIndex;

	public TrustAnchorChainCleaner(TrustRootIndex rootIndex) {
		this.rootIndex = rootIndex;
	}

	@Override
	public List<Certificate> clean(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException {
		// The first certificate is the leaf; an empty chain makes removeFirst throw.
		Deque<Certificate> queue = new ArrayDeque<Certificate>(chain);
		List<Certificate> result = new ArrayList<>();
		result.add(queue.removeFirst());
		boolean foundTrustedCertificate = false;

		nextCertificate:
		for (int c = 0; c < 9; c++) {
			X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
			X509Certificate trustedCert = rootIndex.findTrustAnchor(toVerify);
			if (trustedCert != null) {
				// Inserts the trusted CA cert onto the chain.
				if (result.size() > 1 || !toVerify.equals(trustedCert)) {
					result.add(trustedCert);
				}
				// Only a self-signed anchor ends the walk; an anchor issued by another certificate
				// sets the flag, and the next pass looks for its issuer.
				if (isSignedBy(trustedCert, trustedCert)) {
					return result; // The self-signed cert signature was validated.
				}
				foundTrustedCertificate = true;
				continue;
			}

			for (Iterator<Certificate> i = queue.iterator(); i.hasNext();) {
				X509Certificate signingCert = (X509Certificate) i.next();
				// Inserts the alternate CA cert onto the chain and continues
				if (isSignedBy(toVerify, signingCert)) {
					// Removing a used certificate keeps it from being matched again, so the walk
					// cannot cycle.
					i.remove();
					result.add(signingCert);
					continue nextCertificate;
				}
			}

			// No remaining certificate signed the last one in the chain.
			if (foundTrustedCertificate) {
				return result;
			}
			throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
		}

		throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		return other instanceof TrustAnchorChainCleaner && ((TrustAnchorChainCleaner) other).rootIndex.equals(this.rootIndex);
	}

	@Override
	public int hashCode() {
		return rootIndex.hashCode();
	}

	private boolean isSignedBy(X509Certificate from, X509Certificate signingCert) {
		// Compares issuer and subject names before the costly signature check; any verification
		// failure counts as not signed.
		if (!from.getIssuerDN().equals(signingCert.getSubjectDN())) {
			return false;
		}
		try {
			from.verify(signingCert.getPublicKey());
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

}

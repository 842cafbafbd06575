/*
 * Checks that TrustAnchorChainCleaner puts a chain sent out of order back into leaf-to-anchor
 * order when the index holds the root. It also checks that the cleaner throws
 * SSLPeerUnverifiedException when the index holds only the leaf.
 */
package net.ralmero.chain;

import static org.junit.Assert.*;

import java.security.cert.*;
import java.util.*;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrustAnchorChainCleanerTest {

	/**
	 * The index matches a certificate to the anchor only when the certificate's signature verifies
	 * with the anchor's public key; any failure gives null.
	 */
	static TrustRootIndex over(X509Certificate anchor) {
		return c -> {
			try {
				c.verify(anchor.getPublicKey());
				return anchor;
			} catch (Exception e) {
				return null;
			}
		};
	}

	@Test
	public void rebuildsLeafToAnchorAndRefusesUntrustedChains() throws Exception {
		List<Certificate> sent = new ArrayList<>(CertificateFactory.getInstance("X.509").generateCertificates(getClass().getResourceAsStream("chain.pem")));
		List<Certificate> ordered = new ArrayList<>(sent);
		// chain.pem is in leaf-first order, kept in ordered, and the swap moves the root to second
		// place.
		Collections.swap(sent, 1, 2);
		X509Certificate leaf = (X509Certificate) sent.get(0), root = (X509Certificate) sent.get(1);
		assertEquals(ordered, new TrustAnchorChainCleaner(over(root)).clean(sent, "game.example"));
		try {
			// No certificate verifies with the leaf's key, so no anchor is reached and clean must
			// throw.
			new TrustAnchorChainCleaner(over(leaf)).clean(sent, "game.example");
			fail();
		} catch (SSLPeerUnverifiedException expected) {
		}
	}
}

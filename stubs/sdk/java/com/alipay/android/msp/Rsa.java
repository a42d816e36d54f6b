// Stand-in for the Alipay sample's Rsa: SHA1withRSA signature of the content with a PKCS#8
// private key given in Base64, returned in Base64; null when the key cannot be used.
package com.alipay.android.msp;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public class Rsa {
	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

// Stand-in of the container SDK (closed, not served): the container's key and certificate maker.
// The stand-in makes an EC P-256 key pair ({PKCS#8 private key, X.509 public key}, DER) and a
// self-signed certificate for the device id (Base64 of its DER), with BouncyCastle.
package com.solmetro.gt.MDMCrypto;

import android.util.Base64;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

public class MDMCrypto {
    public static byte[][] generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = generator.generateKeyPair();
            return new byte[][]{pair.getPrivate().getEncoded(), pair.getPublic().getEncoded()};
        } catch (Exception e) {
            return new byte[0][];
        }
    }

    public static byte[] generateSelfSignedCertB64(byte[][] keyPair, String deviceId) {
        try {
            KeyFactory factory = KeyFactory.getInstance("EC");
            PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(keyPair[0]));
            PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(keyPair[1]));
            X500Name subject = new X500Name("CN=" + deviceId);
            long now = System.currentTimeMillis();
            byte[] der = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now), new Date(now),
                    new Date(now + 365L * 24 * 3600 * 1000), subject, publicKey)
                    .build(new JcaContentSignerBuilder("SHA256withECDSA").build(privateKey)).getEncoded();
            return Base64.encode(der, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}

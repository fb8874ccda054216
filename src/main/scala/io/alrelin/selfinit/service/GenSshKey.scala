/*
 * Produces RSA keys as PEM text. genPrivateKey makes a fresh key pair and keeps only the private
 * key. derivePublicKey turns that private-key PEM into the matching public-key PEM. The two
 * methods share no state.
 */
package io.alrelin.selfinit.service

import org.testcontainers.shaded.org.bouncycastle.openssl.PEMParser
import org.testcontainers.shaded.org.bouncycastle.util.io.pem.{PemObject, PemWriter}

import java.io.{StringReader, StringWriter}
import java.security.spec.{PKCS8EncodedKeySpec, RSAPublicKeySpec}
import java.security.interfaces._
import java.security.{KeyFactory, KeyPairGenerator}

object GenSshKey {
  def derivePublicKey(privateKeyStr: String): String = {
    val factory   = KeyFactory.getInstance("RSA")
    val pemParser = new PEMParser(new StringReader(privateKeyStr))
    // Only the first PEM block is read, and its label is not checked; its bytes are decoded as
    // PKCS#8.
    val pemObject = pemParser.readPemObject()

    val privateKey =
      // The cast to the CRT form is what exposes the public exponent; a key in any other form
      // throws ClassCastException here.
      factory.generatePrivate(new PKCS8EncodedKeySpec(pemObject.getContent)).asInstanceOf[RSAPrivateCrtKey]
    // An RSA public key is just the modulus and the public exponent, so these two values rebuild
    // it.
    val publicKeySpec = new RSAPublicKeySpec(privateKey.getModulus, privateKey.getPublicExponent)
    val publicKey     = factory.generatePublic(publicKeySpec)

    val stringWriter = new StringWriter()
    val pemWriter    = new PemWriter(stringWriter)
    pemWriter.writeObject(new PemObject("PUBLIC KEY", publicKey.getEncoded))
    pemWriter.flush()
    pemWriter.close()
    stringWriter.toString
  }

  def genPrivateKey: String = {
    // initialize is never called, so the key size is the provider's default.
    val kpg        = KeyPairGenerator.getInstance("RSA")
    val privateKey = kpg.generateKeyPair().getPrivate
    val stringWriter = new StringWriter()
    val pemWriter    = new PemWriter(stringWriter)
    pemWriter.writeObject(new PemObject("PRIVATE KEY", privateKey.getEncoded))
    pemWriter.flush()
    pemWriter.close()
    stringWriter.toString
  }
}

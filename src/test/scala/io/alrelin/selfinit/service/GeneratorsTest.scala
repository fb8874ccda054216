/*
 * Checks the generators without a database. A public key derived from a private key verifies a
 * signature made with that private key. The fingerprint depends on the plan and the organization.
 * The Kafka secret matches its alphabet and length.
 */
package io.alrelin.selfinit.service

import io.alrelin.admin.license.License
import io.alrelin.core.domain.license.LicensePlanName
import io.alrelin.selfinit.SelfInitTest.unsafeRun
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import java.security.spec.{InvalidKeySpecException, PKCS8EncodedKeySpec, X509EncodedKeySpec}
import java.security.{KeyFactory, Signature}
import java.util.{Base64, UUID}

class GeneratorsTest {

  @Test def derivedPublicKeyVerifiesWhatThePrivateKeySigns(): Unit = {
    val privateKey = GenSshKey.genPrivateKey
    val publicKey  = GenSshKey.derivePublicKey(privateKey)
    // Drops the PEM armour lines and MIME-decodes the rest, giving the DER bytes that the PKCS8
    // and X509 specs expect.
    def der(pem: String) = Base64.getMimeDecoder.decode(pem.linesIterator.filterNot(_.startsWith("-----")).mkString)
    val keys   = KeyFactory.getInstance("RSA")
    val signer = Signature.getInstance("SHA256withRSA")
    signer.initSign(keys.generatePrivate(new PKCS8EncodedKeySpec(der(privateKey))))
    signer.update("payload".getBytes)
    val verifier = Signature.getInstance("SHA256withRSA")
    verifier.initVerify(keys.generatePublic(new X509EncodedKeySpec(der(publicKey))))
    verifier.update("payload".getBytes)
    assertTrue(verifier.verify(signer.sign()))
    // Giving a public key where a private key is expected must fail with InvalidKeySpecException.
    assertThrows(classOf[InvalidKeySpecException], () => GenSshKey.derivePublicKey(publicKey))
  }

  @Test def fingerprintIsTheOrganizationsVersion5UuidOnAPaidPlanAndRandomOnFree(): Unit = {
    def fingerprint(plan: LicensePlanName, organization: String) = unsafeRun(FingerPrintGenerator.generateFingerprint(License(plan, organization)))
    // A fixed expected UUID shows that an Enterprise fingerprint is deterministic for its
    // organization.
    assertEquals(UUID.fromString("690c7235-59b3-5a4e-9c04-e1aa98cc6e38"), fingerprint(LicensePlanName.Enterprise, "acme"))
    assertNotEquals(fingerprint(LicensePlanName.Enterprise, "acme"), fingerprint(LicensePlanName.Enterprise, "other"))
    // Two Free calls with the same organization differ, so Free fingerprints are random.
    assertNotEquals(fingerprint(LicensePlanName.Free, "acme"), fingerprint(LicensePlanName.Free, "acme"))
  }

  @Test def kafkaClusterSecretIs70CharactersOfItsAlphabet(): Unit =
    assertTrue(unsafeRun(KafkaClusterSecreteGenerator.randomKafkaClusterSecret).matches("[0-9a-zA-Z]{70}"))
}

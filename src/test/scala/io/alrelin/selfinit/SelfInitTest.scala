/*
 * Checks self-initialisation against the PostgreSQL from SelfInitExample: a first start generates
 * secrets, later starts keep them, and the fingerprint follows the license plan. Each test starts
 * from an empty cdk_init.platform table. It drives the full SelfInit.layer, which reads
 * console.yaml, and drives SelfInitServiceLive directly with a chosen License. It also checks the
 * repository's upsert.
 */
package io.alrelin.selfinit

import io.alrelin.admin.license.License
import io.alrelin.config.admin.configs.ConfigFromSelfInit
import io.alrelin.config.input.MinimalConfiguration
import io.alrelin.core.domain.license.LicensePlanName
import io.alrelin.database.schemas.SelfInitDataSource
import io.alrelin.selfinit.SelfInitTest.unsafeRun
import io.alrelin.selfinit.repository.{ConfigFromDatabase, PlatformRepository, PostgresPlatformRepository}
import io.alrelin.selfinit.service.{GenSshKey, SelfInitServiceLive}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{BeforeEach, Test}
import zio._

import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import scala.util.Using

object SelfInitTest {
  /**
   * Runs an effect on the default runtime and rethrows any failure, so JUnit reports it.
   */
  def unsafeRun[E, A](effect: IO[E, A]): A = Unsafe.unsafe(implicit unsafe => Runtime.default.unsafe.run(effect).getOrThrowFiberFailure())
}

class SelfInitTest {
  /**
   * JUnit makes a new instance for each test, so the schema is applied again before every test.
   */
  private val dataSource = unsafeRun(ZIO.service[SelfInitDataSource].provide(SelfInitExample.dataSource))
  private val repository = unsafeRun(ZIO.service[PlatformRepository].provide(PostgresPlatformRepository.layer, ZLayer.succeed(dataSource)))
  /**
   * Kept as an effect, so each run builds SelfInit.layer afresh, as a restarted process would.
   */
  private val selfInit   = ZIO.service[ConfigFromSelfInit].provide(SelfInit.layer, ZLayer.succeed(dataSource))
  private val stored     = ConfigFromDatabase("kafka secret", GenSshKey.genPrivateKey, "m2m secret", UUID.randomUUID())

  private def initWith(plan: LicensePlanName) =
    unsafeRun(new SelfInitServiceLive(repository, License(plan, "acme"), MinimalConfiguration(8080, None)).init)

  @BeforeEach def emptyTable(): Unit =
    Using.resource(dataSource.datasource.getConnection)(_.createStatement().execute("delete from cdk_init.platform"))

  @Test def firstStartGeneratesTheSecretsAndLaterStartKeepsThem(): Unit = {
    val logged = new ConcurrentLinkedQueue[String]()
    val first  = unsafeRun(ZIO.withLogger(ZLogger.simple(logged.add))(selfInit))
    // Pins the generators' output lengths: 70 characters for the Kafka secret and 44 for the API
    // key.
    assertEquals(70, first.kafkaClusterEncryptionSecret.get.length)
    assertEquals(44, first.internalAlrelinAdminApiKey.get.length)
    assertEquals(Some(GenSshKey.derivePublicKey(first.signPrivateKey.get)), first.signPublicKey)
    assertEquals(Some("http://localhost:9090"), first.externalUrl)
    // console.yaml's license key is refused: the Free plan's random (version 4) fingerprint is in force.
    assertTrue(logged.toString.contains("license key is refused"))
    assertEquals(4, first.fingerprint.get.version)
    // The second run must read back the stored row rather than generate new secrets.
    assertEquals(first, unsafeRun(selfInit))
  }

  @Test def laterStartTakesTheOrganizationFingerprintOnAPaidPlanOnly(): Unit = {
    unsafeRun(repository.setConfig(stored))
    assertEquals(Some(stored.fingerprint), initWith(LicensePlanName.Free).fingerprint)
    // Enterprise replaces the stored random fingerprint with the organization's derived one, and
    // the secrets stay.
    val paid = initWith(LicensePlanName.Enterprise)
    assertEquals(Some(UUID.fromString("690c7235-59b3-5a4e-9c04-e1aa98cc6e38")), paid.fingerprint)
    assertEquals(Some(stored.kafkaClusterEncryptionSecret), paid.kafkaClusterEncryptionSecret)
    assertEquals(Some(stored.m2mSecret), paid.internalAlrelinAdminApiKey)
    assertEquals(paid.fingerprint, unsafeRun(repository.getConfig).map(_.fingerprint))
  }

  @Test def storeUpsertKeepsTheStoredSecretsAndTakesTheNewFingerprint(): Unit = {
    assertEquals(None, unsafeRun(repository.getConfig))
    assertEquals(stored, unsafeRun(repository.setConfig(stored)))
    val other = ConfigFromDatabase("other secret", "other key", "other m2m", UUID.randomUUID())
    // An upsert on an existing row keeps the stored secrets and key, takes the incoming
    // fingerprint, and returns the row as stored.
    assertEquals(stored.copy(fingerprint = other.fingerprint), unsafeRun(repository.setConfig(other)))
  }
}

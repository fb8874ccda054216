/*
 * Produces the platform's self-initialised configuration. It reuses the secrets stored in the
 * repository, or generates them when none are stored, then refreshes the fingerprint from the
 * license for non-Free plans. It persists the result and maps it to the admin config. The read
 * comes first, so generation only happens when nothing is stored. The returned values come from
 * what setConfig gives back.
 */
package io.alrelin.selfinit.service

import io.alrelin.admin.license.License
import io.alrelin.config.admin.configs.ConfigFromSelfInit
import io.alrelin.config.input.MinimalConfiguration
import io.alrelin.core.domain.license.LicensePlanName
import io.alrelin.selfinit.repository.{ConfigFromDatabase, PlatformRepository}
import zio.{Random, UIO, URLayer, ZIO, ZLayer}

import java.security.SecureRandom
import java.util.Base64

class SelfInitServiceLive(platformRepository: PlatformRepository, license: License, minimalConfig: MinimalConfiguration) extends SelfInitService {

  /** Generate a config fully from internal generators
    */
  private def generateConfig: UIO[ConfigFromDatabase] = {
    for {
      // 32 random bytes, Base64-encoded, become m2mSecret, which is later exposed as the internal
      // admin API key.
      m2mSecret            <- Random.RandomScala(new scala.util.Random(new SecureRandom())).nextBytes(32).map(byteChunk => Base64.getEncoder.encodeToString(byteChunk.toArray))
      fingerPrint          <- FingerPrintGenerator.generateFingerprint(license)
      kafkaClusterSecret   <- KafkaClusterSecreteGenerator.randomKafkaClusterSecret
    } yield ConfigFromDatabase(kafkaClusterSecret, GenSshKey.genPrivateKey, m2mSecret, fingerPrint)
  }

  private def updateFingerprint(config: ConfigFromDatabase): UIO[ConfigFromDatabase] = {
    FingerPrintGenerator.generateFingerprint(license).map {
      case updatedFingerprint =>
        // Free licenses keep the stored fingerprint, so the random UUID drawn above is discarded.
        // Other plans overwrite it with the organization-derived UUID.
        if (license.plan == LicensePlanName.Free) {
          config
        } else {
          config.copy(fingerprint = updatedFingerprint)
        }
    }
  }

  override def init: UIO[ConfigFromSelfInit] = {
      for {
        configInDBOpt              <- platformRepository.getConfig
        configInDb                 <- configInDBOpt match {
          case Some(value) => ZIO.succeed(value)
          // A missing row triggers full generation, and setConfig below persists the generated
          // config.
          case None => ZIO.logWarning("Nothing in table cdk_init.platform. Let generate secrets ") *> generateConfig
        }
        updatedConfig              <- updateFingerprint(configInDb)
        // This logs only when a non-Free plan's derived fingerprint differs from the stored one,
        // for example after the license organization changes.
        _                          <- ZIO.logInfo(s"Platform fingerprint updated using license ${license.organization}").when(updatedConfig.fingerprint != configInDb.fingerprint)
        finalConfigInDb            <- platformRepository.setConfig(updatedConfig)
      } yield ConfigFromSelfInit(
        kafkaClusterEncryptionSecret = Some(finalConfigInDb.kafkaClusterEncryptionSecret),
        signPrivateKey = Some(finalConfigInDb.signPrivateKey),
        signPublicKey = Some(GenSshKey.derivePublicKey(finalConfigInDb.signPrivateKey)),
        fingerprint = Some(finalConfigInDb.fingerprint),
        externalUrl = Some(s"http://localhost:${minimalConfig.port}"),
        internalAlrelinAdminApiKey = Some(finalConfigInDb.m2mSecret)
      )
  }
}

object SelfInitServiceLive {

  def layer: URLayer[PlatformRepository & MinimalConfiguration & License, SelfInitService] = {
    ZLayer.fromFunction(new SelfInitServiceLive(_, _, _))
  }
}

/*
 * Settings that self-initialisation produces; the test expects all six fields filled after a first
 * start.
 */
package io.alrelin.config.admin.configs

import java.util.UUID

final case class ConfigFromSelfInit(
    kafkaClusterEncryptionSecret: Option[String],
    signPrivateKey: Option[String],
    signPublicKey: Option[String],
    fingerprint: Option[UUID],
    externalUrl: Option[String],
    internalAlrelinAdminApiKey: Option[String]
)

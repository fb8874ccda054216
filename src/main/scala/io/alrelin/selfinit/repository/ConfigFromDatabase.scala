/*
 * Carries the platform secrets, signing key and fingerprint read from storage.
 */
package io.alrelin.selfinit.repository

import java.util.UUID

final case class ConfigFromDatabase(
    kafkaClusterEncryptionSecret: String,
    signPrivateKey: String,
    m2mSecret: String,
    fingerprint: UUID
)

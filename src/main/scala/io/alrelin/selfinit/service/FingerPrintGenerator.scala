/*
 * Derives a platform fingerprint UUID from a license: it is random for the Free plan and
 * deterministic otherwise.
 */
package io.alrelin.selfinit.service

import io.alrelin.admin.license.License
import io.alrelin.core.domain.license.LicensePlanName
import memeid.UUID
import zio.{Random, ZIO}

import java.util.{UUID => JUUID}

object FingerPrintGenerator {

  private val oidNamespace: UUID = UUID.fromString("6ba7b812-9dad-11d1-80b4-00c04fd430c8")
  def generateFingerprint(license: License): ZIO[Any, Nothing, JUUID] = {
    license.plan match {
      case LicensePlanName.Free => Random.nextUUID
      // The same namespace and organization always give the same name-based UUID, which is then
      // converted to java.util.UUID.
      case _                    => ZIO.succeed(memeid4s.UUID.V5(oidNamespace, license.organization).asJava)
    }
  }

}

package io.alrelin.admin.license

import io.alrelin.config.input.MinimalConfiguration
import io.alrelin.core.domain.license.LicensePlanName
import zio.{URLayer, ZIO, ZLayer}

enum LicenseStatus {
  case NoKey, Refused
}

object PlatformLicenseLoader {
  // No vendor key that could verify a license ships with this module, and none may be made: every
  // configured key is refused.
  val licenseStatusLayer: URLayer[MinimalConfiguration, LicenseStatus] =
    ZLayer.fromFunction((config: MinimalConfiguration) => config.license.fold(LicenseStatus.NoKey)(_ => LicenseStatus.Refused))

  val licenseLayer: URLayer[LicenseStatus, License] = ZLayer.fromZIO(
    ZIO.serviceWithZIO[LicenseStatus] { status =>
      ZIO
        .logWarning("The configured license key is refused: it cannot be verified. Running on the Free plan.")
        .when(status == LicenseStatus.Refused)
        .as(License(LicensePlanName.Free, ""))
    }
  )
}

/*
 * Builds a layer that turns a SelfInitDataSource into a ConfigFromSelfInit. It wires the Postgres
 * platform repository, the console YAML source, a minimal configuration and the license layers. It
 * then runs the self-init service's init.
 */
package io.alrelin.selfinit

import io.alrelin.admin.license.PlatformLicenseLoader
import io.alrelin.config.admin.configs.ConfigFromSelfInit
import io.alrelin.config.input.{ConsoleConfigYamlSource, MinimalConfiguration}
import io.alrelin.database.schemas.SelfInitDataSource
import io.alrelin.selfinit.repository.PostgresPlatformRepository
import io.alrelin.selfinit.service.{SelfInitService, SelfInitServiceLive}
import zio.{URLayer, ZLayer}

object SelfInit {
  def layer: URLayer[SelfInitDataSource, ConfigFromSelfInit] =
    // makeSome orders construction by dependencies, not list position. The last entry runs init
    // once, while the layer is built, and its result is the layer's output.
    ZLayer.makeSome[SelfInitDataSource, ConfigFromSelfInit](
      PostgresPlatformRepository.layer,
      ConsoleConfigYamlSource.layer,
      MinimalConfiguration.layer,
      PlatformLicenseLoader.licenseStatusLayer,
      PlatformLicenseLoader.licenseLayer,
      SelfInitServiceLive.layer.flatMap(service => ZLayer.fromZIO(service.get[SelfInitService].init))
    )
}

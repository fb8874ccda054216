/*
 * Reads the port and license key from the console YAML's top-level keys, and uses port 8080 when
 * the key is absent.
 */
package io.alrelin.config.input

import zio.{URLayer, ZLayer}

final case class MinimalConfiguration(port: Int, license: Option[String])

object MinimalConfiguration {
  val layer: URLayer[ConsoleConfigYamlSource, MinimalConfiguration] = ZLayer.fromFunction { (source: ConsoleConfigYamlSource) =>
    MinimalConfiguration(
      port = source.values.get("port").fold(8080)(_.toString.toInt),
      license = source.values.get("license").map(_.toString)
    )
  }
}

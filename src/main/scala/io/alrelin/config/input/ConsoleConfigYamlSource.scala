package io.alrelin.config.input

import org.yaml.snakeyaml.Yaml
import zio.{System, ULayer, ZIO, ZLayer}

import java.nio.file.{Files, Path}
import scala.jdk.CollectionConverters._

/**
 * The top-level keys of the console YAML. Empty when CONSOLE_CONFIG_FILE is unset, so the defaults apply.
 */
final case class ConsoleConfigYamlSource(values: Map[String, Any])

object ConsoleConfigYamlSource {
  // An unreadable file stops start-up with its error.
  val layer: ULayer[ConsoleConfigYamlSource] = ZLayer.fromZIO(
    System
      .env("CONSOLE_CONFIG_FILE")
      .flatMap(ZIO.foreach(_)(file => ZIO.attempt(new Yaml().load[java.util.Map[String, Any]](Files.readString(Path.of(file))))))
      .map(yaml => ConsoleConfigYamlSource(yaml.flatMap(Option(_)).fold(Map.empty)(_.asScala.toMap)))
      .orDie
  )
}

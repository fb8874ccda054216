/*
 * Reads the optional stored platform config; writing returns the value actually stored.
 */
package io.alrelin.selfinit.repository

import zio.UIO

trait PlatformRepository {
  def getConfig: UIO[Option[ConfigFromDatabase]]
  def setConfig(configFromDatabase: ConfigFromDatabase): UIO[ConfigFromDatabase]
}

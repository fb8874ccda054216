package io.alrelin.selfinit.service

import io.alrelin.config.admin.configs.ConfigFromSelfInit
import zio.UIO

/**
 * Implemented by SelfInitServiceLive.
 */
trait SelfInitService {

  // Loads the platform config from the database (generating it when absent),
  // refreshes the fingerprint from the license, saves it and returns the result
  def init: UIO[ConfigFromSelfInit]
}

/*
 * Builds a 70-character random secret by drawing each character on its own from a fixed alphabet,
 * using a SecureRandom-seeded generator.
 */
package io.alrelin.selfinit.service

import zio.{Random, UIO, ZIO}

import java.security.SecureRandom

object KafkaClusterSecreteGenerator {

  private val alphanumericChar     = "0123456789azertyuiopqsdfghjklmwxcvbnAZERTYUIOPQSDFGHJKLMWXCVBN"
  // secrets are drawn from a cryptographically strong source
  private val randomAlphanumericChar = Random.RandomScala(new scala.util.Random(new SecureRandom())).nextIntBounded(alphanumericChar.length).map(alphanumericChar(_))

  /**
   * The character effect runs once per element of the list, so each evaluation yields a new
   * secret.
   */
  val randomKafkaClusterSecret: UIO[String] = ZIO.foreach((1 to 70).toList)(_ => randomAlphanumericChar).map(_.mkString(""))
}

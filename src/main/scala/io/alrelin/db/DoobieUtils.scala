/*
 * Lets a repository run doobie queries in one transaction, and builds a layer wrapping the
 * DataSource taken from an input service.
 */
package io.alrelin.db

import doobie.ConnectionIO
import io.github.gaelrenoux.tranzactio.doobie.Database
import zio.{Tag, UIO, URLayer, ZLayer}

import javax.sql.DataSource

trait DoobieUtils {
  val database: Database

  // One transaction; a database error kills the fiber.
  def run[A](query: ConnectionIO[A]): UIO[A] = database.transactionOrDie(query)
}

object DoobieUtils {
  /**
   * Each layer build wraps the DataSource in a new Database.
   */
  def buildLayer[D: Tag, R: Tag](dataSource: D => DataSource, build: Database => R): URLayer[D, R] =
    ZLayer.fromFunction((d: D) => build(new Database(dataSource(d))))
}

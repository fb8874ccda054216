// Stand-in for tranzactio-doobie's Database, which the registry here does not serve. It runs a doobie
// ConnectionIO in one transaction over a DataSource, handing on to doobie's Transactor on ZIO's Task.
package io.github.gaelrenoux.tranzactio.doobie

import doobie.ConnectionIO
import doobie.implicits._
import doobie.util.transactor.Transactor
import zio.interop.catz._
import zio.{Task, UIO}

import javax.sql.DataSource
import scala.concurrent.ExecutionContext

class Database(dataSource: DataSource) {
  private val transactor = Transactor.fromDataSource[Task](dataSource, ExecutionContext.global)

  def transactionOrDie[A](query: ConnectionIO[A]): UIO[A] = query.transact(transactor).orDie
}

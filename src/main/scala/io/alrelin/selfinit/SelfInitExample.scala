/*
 * Runs self-initialisation against the PostgreSQL named by the environment and prints the
 * resulting configuration. The tests reuse its data source layer, which applies the schema script
 * on every build.
 */
package io.alrelin.selfinit

import io.alrelin.config.admin.configs.ConfigFromSelfInit
import io.alrelin.database.schemas.SelfInitDataSource
import org.postgresql.ds.PGSimpleDataSource
import zio.{Console, TaskLayer, ZIO, ZIOAppDefault, ZLayer}

import scala.io.Source
import scala.util.Using

object SelfInitExample extends ZIOAppDefault {

  // The PostgreSQL named by DB_URL, DB_USER and DB_PASSWORD, with the cdk_init.platform schema applied.
  val dataSource: TaskLayer[SelfInitDataSource] = ZLayer.fromZIO(ZIO.attempt {
    val datasource = new PGSimpleDataSource()
    datasource.setURL(sys.env.getOrElse("DB_URL", "jdbc:postgresql://localhost:5432/postgres"))
    datasource.setUser(sys.env.getOrElse("DB_USER", "postgres"))
    datasource.setPassword(sys.env.getOrElse("DB_PASSWORD", "postgres"))
    // The whole script runs on each layer build, and each test instance builds the layer, so the
    // script must succeed when run against an existing schema.
    val schema = Using.resource(Source.fromResource("cdk_init_platform.sql"))(_.mkString)
    Using.resource(datasource.getConnection)(_.createStatement().execute(schema))
    SelfInitDataSource(datasource)
  })

  override def run = ZIO.serviceWithZIO[ConfigFromSelfInit](Console.printLine(_)).provide(SelfInit.layer, dataSource)
}

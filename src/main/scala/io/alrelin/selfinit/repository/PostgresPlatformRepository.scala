/*
 * Reads and writes the platform configuration row in cdk_init.platform with doobie, passing each
 * query to DoobieUtils' run against the Database. The companion builds the layer from the
 * SelfInitDataSource's datasource.
 */
package io.alrelin.selfinit.repository
import doobie.implicits._
import doobie.postgres.implicits._
import doobie.util.query.Query0
import io.alrelin.database.schemas.SelfInitDataSource
import io.alrelin.db.DoobieUtils
import io.github.gaelrenoux.tranzactio.doobie.Database
import zio.{UIO, URLayer}

class PostgresPlatformRepository(val database: Database) extends PlatformRepository with DoobieUtils {

  /**
   * Doobie maps columns to ConfigFromDatabase by position, so this select order must match the
   * case class field order.
   */
  private val selectConfig: Query0[ConfigFromDatabase] =
    sql"select shared_clusters_encryption_secret, authenticator_private_key, m2m_secret, fingerprint from cdk_init.platform"
      .query[ConfigFromDatabase]

  override def getConfig: UIO[Option[ConfigFromDatabase]] =
    run {
      // Yields None on an empty table and fails if more than one row exists.
      selectConfig.option
    }

  // Upserts the single platform row, then reads back what is actually stored.
  override def setConfig(configFromDatabase: ConfigFromDatabase): UIO[ConfigFromDatabase] = {
    run {
      // On conflict, only the fingerprint is replaced. An existing row keeps its secrets and key,
      // so the result can differ from the argument.
      sql"""insert into cdk_init.platform (id, fingerprint, m2m_secret, shared_clusters_encryption_secret, authenticator_private_key)
              values (1, ${configFromDatabase.fingerprint}, ${configFromDatabase.m2mSecret}, ${configFromDatabase.kafkaClusterEncryptionSecret}, ${configFromDatabase.signPrivateKey}) 
              on conflict (id) do update set fingerprint = ${configFromDatabase.fingerprint} """.update.run
        .flatMap { _ =>
          // After the upsert, row 1 exists, so unique finds exactly one row.
          selectConfig.unique
        }
    }
  }
}

object PostgresPlatformRepository {
  def layer: URLayer[SelfInitDataSource, PlatformRepository] =
    DoobieUtils.buildLayer[SelfInitDataSource, PlatformRepository](_.datasource, new PostgresPlatformRepository(_))
}

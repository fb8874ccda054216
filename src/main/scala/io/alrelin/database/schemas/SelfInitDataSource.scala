package io.alrelin.database.schemas

import javax.sql.DataSource

/**
 * The database holding cdk_init.platform, supplied by the caller of SelfInit.layer.
 */
final case class SelfInitDataSource(datasource: DataSource)

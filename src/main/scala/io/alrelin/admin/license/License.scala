/*
 * Pairs a plan with an organization name, which Enterprise fingerprints derive from.
 */
package io.alrelin.admin.license

import io.alrelin.core.domain.license.LicensePlanName

final case class License(plan: LicensePlanName, organization: String)

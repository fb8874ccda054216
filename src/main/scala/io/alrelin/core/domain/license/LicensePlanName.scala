/*
 * The plans a License carries; tests expect only Enterprise fingerprints to follow the
 * organization.
 */
package io.alrelin.core.domain.license

enum LicensePlanName {
  case Free, Enterprise
}

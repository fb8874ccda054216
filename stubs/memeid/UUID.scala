// Stand-in for memeid's UUID, which the registry here does not serve: a java.util.UUID behind it.
package memeid

final class UUID(val asJava: java.util.UUID)

object UUID {
  def fromString(value: String): UUID = new UUID(java.util.UUID.fromString(value))
}

// Stand-in for memeid4s, which the registry here does not serve: hands on to java-uuid-generator's
// name-based SHA-1 generator, which gives the version-5 UUID.
package memeid4s

import com.fasterxml.uuid.Generators

object UUID {
  def V5(namespace: memeid.UUID, name: String): memeid.UUID =
    new memeid.UUID(Generators.nameBasedGenerator(namespace.asJava).generate(name))
}

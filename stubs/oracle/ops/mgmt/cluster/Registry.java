// Stand-in for the cluster stack's configuration store: the stand-ins of the management API read
// their answers from the properties file named by the system property cluster.registry.
package oracle.ops.mgmt.cluster;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.function.Function;

import oracle.ops.mgmt.trace.Trace;

public class Registry
{
  /**
   * Reads the registry file again on each call. When the property is unset or the file can't be
   * read, the caller's own exception is made by error from a message naming the file.
   */
  public static <E extends Exception> Properties read(Function<String, E> error) throws E
  {
    String file = System.getProperty("cluster.registry");
    if (file == null)
    {
      Trace.out("cluster.registry is not set");
      throw error.apply("No cluster registry: set -Dcluster.registry=<file>");
    }
    Properties registry = new Properties();
    try (Reader in = Files.newBufferedReader(Paths.get(file)))
    {
      registry.load(in);
      return registry;
    }
    catch (IOException e)
    {
      Trace.out("Couldn't read " + file + ": " + e);
      throw error.apply("Cannot read cluster registry " + file);
    }
  }

  // the comma-separated entries of key, an empty array when it is missing or empty
  public static String[] list(Properties registry, String key)
  {
    String entries = registry.getProperty(key, "").trim();
    return entries.isEmpty() ? new String[0] : entries.split("\\s*,\\s*");
  }
}

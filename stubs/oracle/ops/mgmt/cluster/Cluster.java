// Stand-in for the cluster stack's management API: the databases configured on the cluster, from
// the cluster registry file.
package oracle.ops.mgmt.cluster;

import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.database.ParallelServer;

public class Cluster
{
  // the names in "databases", in order
  public static String[] listParallelServers() throws ConfigurationException
  {
    String names = Registry.read(ConfigurationException::new).getProperty("databases", "").trim();
    return names.isEmpty() ? new String[0] : names.split("\\s*,\\s*");
  }

  public static ParallelServer getParallelServer(String name)
  {
    return new ParallelServer(name);
  }
}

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
    return Registry.list(Registry.read(ConfigurationException::new), "databases");
  }

  public static ParallelServer getParallelServer(String name)
  {
    return new ParallelServer(name);
  }
}

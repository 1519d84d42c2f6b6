// Stand-in for the cluster stack's management API: the home and the instances of one database.
package oracle.ops.mgmt.database;

import java.util.Vector;

public class ParallelServerConfig
{
  private final String home;
  private final Vector<Instance> instances;

  ParallelServerConfig(String home, Vector<Instance> instances)
  {
    this.home = home;
    this.instances = instances;
  }

  public Vector<Instance> getInstances()
  {
    return instances;
  }

  public String getOracleHome()
  {
    return home;
  }
}

// Stand-in for the cluster stack's management API: one configured database, whose configuration is
// read from the cluster registry file.
package oracle.ops.mgmt.database;

import java.util.Properties;
import java.util.Vector;

import oracle.ops.mgmt.cluster.Registry;
import oracle.ops.mgmt.trace.Trace;

public class ParallelServer
{
  private final String name;

  public ParallelServer(String name)
  {
    this.name = name;
  }

  // db.<name>.home and the instance@node entries of db.<name>.instances, in order
  public ParallelServerConfig getConfiguration() throws ConfigurationException
  {
    Properties registry = Registry.read(ConfigurationException::new);
    String home = registry.getProperty("db." + name + ".home");
    if (home == null)
    {
      Trace.out("No db." + name + ".home in the registry");
      throw new ConfigurationException("Database " + name + " is not configured");
    }
    Vector<Instance> instances = new Vector<Instance>();
    for (String entry : Registry.list(registry, "db." + name + ".instances"))
    {
      instances.add(new Instance(entry.substring(entry.indexOf('@') + 1)));
    }
    return new ParallelServerConfig(home, instances);
  }
}

// Stand-in for the cluster stack's management API: the ASM instances configured on each node, from
// the cluster registry file.
package oracle.ops.mgmt.asm;

import oracle.ops.mgmt.cluster.Registry;
import oracle.ops.mgmt.cluster.Version;

public class ASM
{
  // the instances in asm.<node>.instances, an empty array for a node with none
  public static String[] getInstances(String node, Version version) throws ASMConfigurationException
  {
    return Registry.list(Registry.read(ASMConfigurationException::new), "asm." + node + ".instances");
  }

  public static String getOracleHome(String inst, String node, Version version)
    throws ASMConfigurationException, ASMInstanceNotExistException
  {
    String home = Registry.read(ASMConfigurationException::new).getProperty("asm." + node + "." + inst + ".home");
    if (home == null)
    {
      throw new ASMInstanceNotExistException("ASM instance " + inst + " is not configured on node " + node);
    }
    return home;
  }
}

// Stand-in for the cluster stack's management API: one ASM instance on one node, whose state is
// read from the cluster registry file.
package oracle.ops.mgmt.asm;

import oracle.ops.mgmt.cluster.Registry;
import oracle.ops.mgmt.cluster.Version;

public class ASMInstance
{
  private final String key;

  public ASMInstance(String inst, String node, String home, Version version)
  {
    key = "asm." + node + "." + inst + ".";
  }

  public boolean isEnabled() throws ASMInstanceException
  {
    return Boolean.parseBoolean(Registry.read(ASMInstanceException::new).getProperty(key + "enabled"));
  }

  public boolean isRunning() throws ASMInstanceException
  {
    return Boolean.parseBoolean(Registry.read(ASMInstanceException::new).getProperty(key + "running"));
  }
}

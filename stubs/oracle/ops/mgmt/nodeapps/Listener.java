// Stand-in for the cluster stack's management API: the default listener of a node, whose resource
// is looked up in the cluster registry file.
package oracle.ops.mgmt.nodeapps;

import oracle.ops.mgmt.cluster.Registry;
import oracle.ops.mgmt.database.ListenerException;

public class Listener
{
  private final String node;

  public Listener(String node)
  {
    this.node = node;
  }

  public String getResourceName()
  {
    return "ora." + node + ".LISTENER_" + node.toUpperCase() + ".lsnr";
  }

  // the registry holds the listener's resource
  public boolean exists() throws ListenerException
  {
    return Registry.read(ListenerException::new).containsKey("resource." + getResourceName());
  }

  // the resource runs on the listener's own node
  public boolean isRunning() throws ListenerException
  {
    return node.equals(Registry.read(ListenerException::new).getProperty("resource." + getResourceName()));
  }
}

// Stand-in for the cluster stack's management API: the node applications of a node, and where a
// resource runs, from the cluster registry file.
package oracle.ops.mgmt.nodeapps.config;

import oracle.ops.mgmt.cluster.Registry;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nodeapps.NodeException;

public class NodeApps
{
  public NodeApps(String node, Version version)
  {
  }

  // the node named by resource.<resource>, or null when it is not configured or runs nowhere
  public String nodeRunning(String resource) throws NodeException
  {
    String node = Registry.read(NodeException::new).getProperty("resource." + resource, "").trim();
    return node.isEmpty() ? null : node;
  }
}

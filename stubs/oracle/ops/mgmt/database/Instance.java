// Stand-in for the cluster stack's management API: one instance of a database, on its node.
package oracle.ops.mgmt.database;

public class Instance
{
  private final String node;

  Instance(String node)
  {
    this.node = node;
  }

  public String getNode()
  {
    return node;
  }
}

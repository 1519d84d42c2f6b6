// Stand-in for the cluster stack's management API; thrown when the node applications cannot be asked.
package oracle.ops.mgmt.nodeapps;

public class NodeException extends Exception
{
  public NodeException(String message)
  {
    super(message);
  }
}

// Stand-in for the cluster stack's management API; thrown when the owner of a home cannot be found.
package oracle.ops.mgmt.has;

public class UtilException extends Exception
{
  public UtilException(String message)
  {
    super(message);
  }
}

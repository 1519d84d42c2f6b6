// Stand-in for the cluster stack's management API; thrown when the listener cannot be asked.
package oracle.ops.mgmt.database;

public class ListenerException extends Exception
{
  public ListenerException(String message)
  {
    super(message);
  }
}

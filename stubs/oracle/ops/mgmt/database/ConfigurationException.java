// Stand-in for the cluster stack's management API; thrown when the database configuration cannot
// be read, or the database is not configured.
package oracle.ops.mgmt.database;

public class ConfigurationException extends Exception
{
  public ConfigurationException(String message)
  {
    super(message);
  }
}

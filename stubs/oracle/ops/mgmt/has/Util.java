// Stand-in for the cluster stack's management API: the owner of a home is the owner of its
// directory on this machine.
package oracle.ops.mgmt.has;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.ops.mgmt.trace.Trace;

public class Util
{
  public String getOracleUser(String home, String node) throws UtilException
  {
    if (home == null)
    {
      Trace.out("No home given");
      throw new UtilException("No home is given");
    }
    Path dir = Paths.get(home);
    if (!Files.exists(dir))
    {
      Trace.out("No " + home + " on this machine");
      throw new UtilException("Home " + home + " does not exist");
    }
    try
    {
      return Files.getOwner(dir).getName();
    }
    catch (IOException e)
    {
      Trace.out("Couldn't get the owner of " + home + ": " + e);
      throw new UtilException("Cannot get the owner of " + home + ": " + e.getMessage());
    }
  }
}

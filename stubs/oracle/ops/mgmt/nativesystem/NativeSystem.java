// Stand-in for the cluster stack's management API: what differs between Unix and Windows.
package oracle.ops.mgmt.nativesystem;

public class NativeSystem
{
  private final boolean unix;

  NativeSystem(boolean unix)
  {
    this.unix = unix;
  }

  public boolean isUnixSystem()
  {
    return unix;
  }

  // the name of an executable: path.exe on Windows, path elsewhere
  public String getExeName(String path)
  {
    return unix ? path : path + ".exe";
  }
}

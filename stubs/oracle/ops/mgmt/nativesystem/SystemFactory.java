// Stand-in for the cluster stack's management API: makes the NativeSystem of this machine.
package oracle.ops.mgmt.nativesystem;

public class SystemFactory
{
  public NativeSystem CreateSystem()
  {
    return new NativeSystem(!System.getProperty("os.name").startsWith("Windows"));
  }
}

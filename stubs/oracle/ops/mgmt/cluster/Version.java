// Stand-in for the cluster stack's management API: the software version a call is made for. The
// registry holds one version only, so it carries nothing.
package oracle.ops.mgmt.cluster;

public class Version
{
}

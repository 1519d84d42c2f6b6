// Stand-in for the cluster stack's message bundles: the helper loads one but reads no message of
// it, so the bundle holds nothing.
package oracle.ops.mgmt.nls;

public class MessageBundle
{
  public static MessageBundle getMessageBundle(String facility)
  {
    return new MessageBundle();
  }
}

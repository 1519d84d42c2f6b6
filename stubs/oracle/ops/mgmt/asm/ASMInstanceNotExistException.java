// Stand-in for the cluster stack's management API; thrown when the ASM instance is not configured on the node.
package oracle.ops.mgmt.asm;

public class ASMInstanceNotExistException extends ASMInstanceException
{
  public ASMInstanceNotExistException(String message)
  {
    super(message);
  }
}

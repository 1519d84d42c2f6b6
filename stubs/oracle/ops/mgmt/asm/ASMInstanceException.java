// Stand-in for the cluster stack's management API; thrown when an ASM instance cannot be asked.
package oracle.ops.mgmt.asm;

public class ASMInstanceException extends Exception
{
  public ASMInstanceException(String message)
  {
    super(message);
  }
}

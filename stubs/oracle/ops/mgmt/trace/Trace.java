// Stand-in for the cluster stack's tracing: lines go to stderr while tracing is on, never to
// stdout, which carries the helper's results.
package oracle.ops.mgmt.trace;

public class Trace
{
  private static boolean tracing = false;

  public static void setTracing(boolean on)
  {
    tracing = on;
  }

  public static void out(String text)
  {
    if (tracing)
    {
      System.err.println(text);
    }
  }
}

package oracle.ops.verification.helper.helper11107;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.ops.mgmt.trace.Trace;

/**
 * Base of the CVU helpers: keeps the table of command line options and prints every answer on
 * stdout as one line of <TAG>value</TAG> markup, which CVU reads back.
 */
public class CVUHelper
{
  public static final String LSEP = System.getProperty("line.separator");
  public static final String FSEP = System.getProperty("file.separator");

  // option -> { argument count including the option, method name, description }, in the order added
  private final Map<String, String[]> options = new LinkedHashMap<String, String[]>();

  protected void addCommandLineOption(String option, int argCount, String methodName, String description)
  {
    options.put(option, new String[] { String.valueOf(argCount), methodName, description });
  }

  /**
   * Returns the method name for args[0] when that option is known and args holds exactly its
   * argument count. Otherwise prints the usage listing and returns null.
   */
  public String parseArguments(String[] args)
  {
    String[] option = (args.length > 0) ? options.get(args[0]) : null;
    if (option != null && args.length == Integer.parseInt(option[0]))
    {
      return option[1];
    }
    Trace.out("Unknown option or wrong number of arguments");
    StringBuffer usage = new StringBuffer("Usage: " + getClass().getSimpleName() + " <option> [args]" + LSEP);
    for (Map.Entry<String, String[]> entry : options.entrySet())
    {
      usage.append("  " + entry.getKey() + " : " + entry.getValue()[2] + LSEP);
    }
    System.out.print(usage);
    return null;
  }

  // tracing goes to stderr when the environment has SRVM_TRACE=true
  public static void setupTracing()
  {
    if ("true".equals(System.getenv("SRVM_TRACE")))
    {
      Trace.setTracing(true);
    }
  }

  public void displaySuccessResult(String text)
  {
    displaySuccessResult(text, 0);
  }

  public void displaySuccessResult(String text, int status)
  {
    displayResult("RESULT", text, status);
  }

  public void displayWarningResult(String text)
  {
    displayResult("WARNING", text, 1);
  }

  public void displayErrorResult(String text, int status)
  {
    displayResult("ERROR", text, status);
  }

  public void displayVRESStatus(int status)
  {
    System.out.println("<VRES>" + status + "</VRES>");
  }

  public void displayExecutionSuccess()
  {
    System.out.println("<EXEC_SUCCESS>0</EXEC_SUCCESS>");
  }

  public void displayExecutionError(String text)
  {
    System.out.println("<EXEC_ERROR>" + text + "</EXEC_ERROR>");
  }

  private void displayResult(String tag, String text, int status)
  {
    System.out.println("<" + tag + ">" + text + "</" + tag + "><STATUS>" + status + "</STATUS>");
  }
}

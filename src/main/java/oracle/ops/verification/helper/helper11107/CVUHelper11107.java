package oracle.ops.verification.helper.helper11107;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import oracle.jdbc.driver.OracleConnection;
import oracle.ops.mgmt.asm.ASM;
import oracle.ops.mgmt.asm.ASMConfigurationException;
import oracle.ops.mgmt.asm.ASMInstance;
import oracle.ops.mgmt.asm.ASMInstanceException;
import oracle.ops.mgmt.asm.ASMInstanceNotExistException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.database.Instance;
import oracle.ops.mgmt.database.ListenerException;
import oracle.ops.mgmt.database.ParallelServer;
import oracle.ops.mgmt.database.ParallelServerConfig;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.nodeapps.Listener;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.nodeapps.config.NodeApps;
import oracle.ops.mgmt.trace.Trace;

/**
 * Helper used by CVU to query Clusterware, ASM and database configuration
 * through command line options.
 */
public class CVUHelper11107 extends CVUHelper
{
  /**
   * Each method reached through processCommandLine must be public, return int and take exactly one
   * String[], because getMethod looks it up by that signature and the result is cast to Integer.
   */
  public CVUHelper11107()
  {
    addCommandLineOption("-getCRSUser", 1, "getCRSUser", "gets the clusterware home user name");
    addCommandLineOption("-checkASMRunning", 2, "checkASMRunning", "check if ASM is running on nodes");
    addCommandLineOption("-getASMhome", 2, "getASMhome", "gets the ASM home on the given node");
    addCommandLineOption("-getASMsid", 2, "getASMsid", "gets the ASM sid on the given node");
    addCommandLineOption("-checkDefaultListener", 2, "checkDefaultListener",
                         "checks if default listener for the node is running");
    addCommandLineOption("-getDbNodes", 2, "getDbNodes", "Gets list of cluster nodes for a specified database");
    addCommandLineOption("-getDatabaseInfos", 1, "getDatabaseInfos",
                         "Gets database unique names, oracle homes, and versions of all configured databases "+
                         " on the cluster");
    addCommandLineOption("-runASMQuery", 4, "runASMQuery", "Runs the specified SQL query and return the output");
    addCommandLineOption("-getASMConnectionInfo", 3, "getASMConnectionInfo", "Gets ASM connection information");
  }

  /**
   * args[1] is a comma-separated node list. A node with several ASM instances gets one result line
   * per instance, and a node with none counts as failed.
   */
  public int checkASMRunning(String args[])
  {
    String nodeArray[] = args[1].split(",");
    boolean failNodes = false, succNodes = false;
    MessageBundle.getMessageBundle("Prko");

    for (int j = 0; j < nodeArray.length; j++)
    {
      String node = nodeArray[j];
      String[] insts;
      try
      {
        insts = ASM.getInstances(node, new Version());
      }
      catch (ASMConfigurationException e)
      {
        displayErrorResult(e.getMessage(), 2);
        // A configuration error ends the whole check at once: later nodes are skipped and no VRES
        // status is printed.
        return 0;
      }
      String oh = null;
      ASMInstance asmInst = null;
      if (insts == null || insts.length == 0)
      {
        failNodes = true;
        displayWarningResult("<ASM_FAIL_NODE>" + node + "</ASM_FAIL_NODE>");
        continue;
      }
      else
      {
        for (int i = 0; i < insts.length; i++)
        {
          try
          {
            oh = ASM.getOracleHome(insts[i], node, new Version());
            asmInst = new ASMInstance(insts[i], node, oh, new Version());
            if (asmInst.isEnabled() == false)
            {
              failNodes = true;
              displayWarningResult("<ASM_FAIL_NODE>" + node + "</ASM_FAIL_NODE>");
            }
            else if (asmInst.isRunning())
            {
              succNodes = true;
              displaySuccessResult("<ASM_SUCC_NODE>" + node + "</ASM_SUCC_NODE>");
            }
            else
            {
              failNodes = true;
              displayWarningResult("<ASM_FAIL_NODE>" + node + "</ASM_FAIL_NODE>");
            }
          }
          catch (ASMInstanceException e)
          {
            failNodes = true;
            displayWarningResult("<ASM_FAIL_NODE>" + node + "</ASM_FAIL_NODE>");
          }
          catch (ASMConfigurationException e)
          {
            failNodes = true;
            displayWarningResult("<ASM_FAIL_NODE>" + node + "</ASM_FAIL_NODE>");
          }
        }
      }
    }

    // determine status to return
    if (succNodes)
    {
      if (failNodes)
      {
        displayVRESStatus(1);
      }
      else
      {
        displayVRESStatus(0);
      }
    }
    else
    {
      displayVRESStatus(2);
    }

    return 0;

  }

  // gets the first ASM instance configured on the given node and retrieves its home
  public int getASMhome(String args[])
  {
    String asmHome = null;
    String node = args[1];
    try
    {
      String[] insts = ASM.getInstances(node, new Version());
      if (insts == null || insts.length == 0)
      {
        Trace.out("Couldn't get the ASM instances configured for the given node");
        displayErrorResult("No configured ASM instance is found", 2);
        return 0;
      }
      else
      {
        // get first ASM instance
        asmHome = ASM.getOracleHome(insts[0], node, new Version());
        displaySuccessResult(asmHome, 0);
        return 0;
      }
    }
    catch (ASMConfigurationException e)
    {
      Trace.out("Couldn't get ASM home. " + e.getMessage());
      displayErrorResult(e.getMessage(), 2);
      return 0;
    }
    catch (ASMInstanceNotExistException e)
    {
      Trace.out("Couldn't get ASM home. " + e.getMessage());
      displayErrorResult(e.getMessage(), 2);
      return 0;
    }
  }

  // gets the first ASM instance configured on the given node and displays its sid
  public int getASMsid(String args[])
  {
    String node = args[1];
    try
    {
      String[] insts = ASM.getInstances(node, new Version());
      if (insts == null || insts.length == 0)
      {
        Trace.out("Couldn't get the ASM instances configured for the given node");
        displayErrorResult("No configured ASM instance is found", 2);
        return 0;
      }
      else
      {
        // get first ASM instance
        displaySuccessResult(insts[0], 0);
        return 0;
      }
    }
    catch (ASMConfigurationException e)
    {
      Trace.out("Couldn't get ASM home. " + e.getMessage());
      displayErrorResult(e.getMessage(), 2);
      return 0;
    }
  }

  // gets the user who owns the clusterware home
  public int getCRSUser(String args[])
  {
    // GI_HOME is read as a JVM system property, so it must be passed with -D; an environment
    // variable of that name is not seen here.
    String crsHome = System.getProperty("GI_HOME");
    try
    {
      Util hasUtil = new Util();
      displaySuccessResult(hasUtil.getOracleUser(crsHome, null), 0);
      return 0;
    }
    catch (UtilException e)
    {
      Trace.out("Couldn't get oracle user");
      displayErrorResult(e.getMessage(), 2);
      return 0;
    }
  }
  
  /**
   * Runs the named method on a fresh instance, so the constructor runs again for that call. Any
   * exception thrown inside the method arrives wrapped in InvocationTargetException and becomes 2.
   * The methods themselves return 0 even after printing an error result, so 2 here is the only
   * value main treats as failure.
   */
  public int processCommandLine(String methodName, String[] args)
  {
    try
    {
      Class<?> helperClass = Class.forName("oracle.ops.verification.helper.helper11107.CVUHelper11107");
      Class<?>[] clsArr = new Class[1];
      clsArr[0] = args.getClass();
      Method cmdMethod = helperClass.getMethod(methodName, clsArr);
      Object arglist[] = new Object[1];
      arglist[0] = args;
      Integer retVal = (Integer) cmdMethod.invoke(helperClass.newInstance(), arglist);
      return retVal.intValue();
    }
    catch (NoSuchMethodException e)
    {
      displayExecutionError("Method " + methodName + " not found");
      return 2;
    }
    catch (InstantiationException e)
    {
      displayExecutionError("error while instantiating method " + methodName);
      return 2;
    }
    catch (ClassNotFoundException e)
    {
      displayExecutionError("Class CVUHelper11202 not found");
      return 2;
    }
    catch (IllegalAccessException e)
    {
      displayExecutionError("Illegal Access while running method " + methodName);
      return 2;
    }
    catch (InvocationTargetException e)
    {
      displayExecutionError("error while invoking method " + methodName);
      return 2;
    }
  }

  /**
   * Get db nodes for that db name.
   * 
   * @param args -
   *          args[1] is the db unique name
   */
  public int getDbNodes(String args[])
  {
    // Nodes are listed in instance order and joined with commas; a node hosting two instances
    // appears twice.
    String dbUniqueName = args[1];

    Vector<String> dbNodes = new Vector<String>();
    try
    {
      // lookup in the configuration.
      Trace.out("Trying to get node list from configuration.");
      ParallelServer ops = Cluster.getParallelServer(dbUniqueName);
      ParallelServerConfig opsConfig = ops.getConfiguration();
      Vector instances = opsConfig.getInstances();

      // No instances is reported as an error result but still returns 0, so the exit code alone
      // does not show it.
      if (instances.size() > 0)
      {
        Instance inst;
        Iterator iter = instances.iterator();
        while (iter.hasNext())
        {
          inst = (Instance) iter.next();
          dbNodes.add(inst.getNode());
        }
        displaySuccessResult(strVect2List(dbNodes), 0);
        return 0;
      }
      else
      {
        Trace.out("Could not find any node for the specified database name ");
        displayErrorResult("Could not find any node for the specified database name", 2);
        return 0;
      }
    }
    catch (ConfigurationException ex)
    {
      Trace.out("Exception from database configuration: " + ex.getMessage());
      displayErrorResult(ex.getMessage(), 2);
      return 0;
    }
  }

  /** This method gets the database unique names and Oracle homes from the cluster configuration.
   */
  public int getDatabaseInfos(String args[])
  {
    // Output is one "name|home" entry per database, each followed by LSEP, e.g. "orcl|/u01/db" +
    // LSEP. With no databases an empty success result is printed.
    Trace.out("Method Entry");
    StringBuffer dbInfosSB = new StringBuffer("");
    try
    {
      String dbNames[] = Cluster.listParallelServers();

      for (int i = 0; i < dbNames.length; i++)
      {
        ParallelServer ops = Cluster.getParallelServer(dbNames[i]);
        ParallelServerConfig opsConfig = ops.getConfiguration();
        dbInfosSB.append(dbNames[i]+"|"+opsConfig.getOracleHome()+LSEP);
      }

      displaySuccessResult(dbInfosSB.toString(), 0);
      return 0;
    }
    catch (ConfigurationException ex)
    {
      Trace.out("Exception from database configuration: " + ex.getMessage());
      displayErrorResult(ex.getMessage(), 2);
      return 0;
    }

  }

  /**
   * Check default cluster listener.
   * 
   * @param args -
   *          args[1] is the node name
   */
  public int checkDefaultListener(String args[])
  {
    // The success value is a node name and may differ from args[1] when the listener is running
    // elsewhere.
    String node = args[1];
    try
    {
      Listener listnr = new Listener(node);

      if (listnr.exists() && listnr.isRunning())
      {
        Trace.out("Default listener " + listnr.getResourceName() + " was found configured and running on local node");
        displaySuccessResult(node, 0);
        return 0;
      }
      else
      {
        // Not running locally is not yet a failure; NodeApps is asked where the listener resource
        // is running, and that node is reported instead.
        NodeApps nodeApps = new NodeApps(node, new Version());
        String resourceRunningNode = nodeApps.nodeRunning(listnr.getResourceName());
        if (resourceRunningNode != null)
        {
          Trace.out("Default listener " + listnr.getResourceName() + " was found configured but running on node "
              + resourceRunningNode);
          displaySuccessResult(resourceRunningNode, 0);
          return 0;
        }
        else
        {
          Trace.out("Default listener " + listnr.getResourceName() + " was not found configured");
          displayErrorResult("Default listener " + listnr.getResourceName() + " was not found configured", 2);
          return 0;
        }
      }
    }
    catch (ListenerException le)
    {
      Trace.out("Caught ListenerException : " + le.getMessage());
      displayErrorResult(le.getMessage(), 2);
      return 0;
    }
    catch (NodeException ne)
    {
      Trace.out("Caught NodeException : " + ne.getMessage());
      displayErrorResult(ne.getMessage(), 2);
      return 0;
    }
  }

  /**
   * Converts a string array to a string of elements separated by comma. If
   * input is null or empty then an empty string is returned.
   * 
   * @param strArr
   *          input string array
   * @return string of comma separated elements
   */
  public String strArr2List(String[] strArr)
  {
    // {"a","b"} gives "a,b" and an empty array gives "". Commas inside elements are not escaped,
    // so such lists cannot be split back apart.
    if (strArr == null)
    {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    boolean first = true;
    for (int i = 0; i < strArr.length; i++)
    {
      if (first)
      {
        first = false;
      }
      else
      {
        sb.append(",");
      }
      sb.append(strArr[i]);
    }
    return sb.toString();
  }

  /**
   * Converts vector elements to a String with ',' separated elements.
   * 
   * @param v
   *          Vector with elements that may be separated by commas
   * @return String that represents data in 'v'
   */
  public static String strVect2List(Vector v)
  {
    // Elements go through append(Object), so a null element becomes "null". A null or empty vector
    // yields "".
    String delim = ",";
    StringBuffer strBuf = new StringBuffer("");
    if (v != null)
    {
      boolean first = true;
      for (int i = 0; i < v.size(); i++)
      {
        if (first)
        {
          first = false;
        }
        else
        {
          strBuf.append(delim);
        }
        strBuf.append(v.get(i));
      }
    }
    return strBuf.toString();
  }

  /**
   * Run the specified SQL query in the ASM instance of the given node and get the result from it.
   * @param args - query, node and role used to run the query on the ASM instance
   * @return - status. if there is any error, encoded error message is printed out, its upto 
   * the CVU Java code to throw appropriate exception.
   */
  public int runASMQuery(String[] args)
  {
    // args[1] is the query, args[2] the node and args[3] the role. Output is <COLUMN_COUNT>, then
    // '|'-joined <COLUMN_NAME> and <COLUMN_LABEL>, then one <ROW_DATA> per row. Two columns and
    // one row (1,'x') give ...<ROW_DATA>1|x</ROW_DATA>.
    int status = 0;
    String sqlQuery = args[1];
    String node = args[2];
    String role = args[3];
    Connection asmConnection = getASMConnection(node, role);
    if (asmConnection != null)
    {
      try
      {
        Trace.out("Connection to Local ASM instance successful");
        Statement stmt = asmConnection.createStatement();
        Trace.out("Executing the query " + sqlQuery);
        ResultSet queryResult = stmt.executeQuery(sqlQuery);
        ResultSetMetaData rsmd = queryResult.getMetaData();
        int colCount = rsmd.getColumnCount();
        String colNames = "";
        String colLabels = "";
        Trace.out("Number of columns: " + colCount);
        String resultString = "<COLUMN_COUNT>" + colCount + "</COLUMN_COUNT>";
        for (int i = 1; i <= colCount; i++)
        {
          colNames += rsmd.getColumnName(i) + "|";
          colLabels += rsmd.getColumnLabel(i) + "|";
        }
        // The trailing '|' is trimmed with substring, which requires the result to have at least
        // one column.
        resultString += "<COLUMN_NAME>" + colNames.substring(0, colNames.length() - 1) + "</COLUMN_NAME>"
                        + "<COLUMN_LABEL>" + colLabels.substring(0, colLabels.length() - 1) + "</COLUMN_LABEL>";
        while (queryResult.next())
        {
          resultString += "<ROW_DATA>";
          for (int i = 1; i <= colCount; i++)
          {
            // SQL NULL prints as "null", and a '|' inside a value cannot be told apart from the
            // separator.
            resultString += queryResult.getObject(i) + "|";
          }
          // remove the last | sign
          resultString = resultString.substring(0, resultString.length() - 1);
          resultString += "</ROW_DATA>";
        }
        Trace.out(resultString);
        queryResult.close();
        stmt.close();
        asmConnection.close();
        displaySuccessResult(resultString);
        return status;
      }
      catch (SQLException sqlex)
      {
        Trace.out("SQLException occured while executing query " + sqlQuery);
        Trace.out(sqlex.getMessage());
        displayErrorResult(sqlex.getMessage(), 2);
        // closing the connection also closes its statement and result set
        try
        {
          asmConnection.close();
        }
        catch (SQLException closeEx)
        {
          Trace.out("Could not close the ASM connection: " + closeEx.getMessage());
        }
        // Errors are printed as results and still return 0; the caller decodes the error text.
        return 0;
      }
    }
    else
    {
      // helper will have displayed error message already, just we will return
      return 0;
    }
  }

  /**
   * Uses the ORACLE_HOME and ORACLE_SID obtained from the asm API call, builds a connection string
   * and connects to the ASM instance of the given node, returning the connection obtained.
   * 
   * @param node - node on which ASM connection is needed
   * @param role - role to be used (SYSDBA or SYSASM)
   * @return OracleConnection - oracle jdbc connection for the ASM instance, null if connection fails
   */
  private OracleConnection getASMConnection(String node, String role)
  {
    String connString = getASMConnectString(node);
    if (connString == null)
    {
      // error has already been displayed
      return null;
    }
    // The OCI driver is needed because the descriptor uses the beq protocol to start a local
    // process, which the thin driver cannot do.
    String jdbcURL = "jdbc:oracle:oci:@" + connString;
    try
    {
      // Loading the driver class registers it with DriverManager before getConnection is called.
      Class.forName("oracle.jdbc.driver.OracleDriver");
    }
    catch (ClassNotFoundException cnfe)
    {
      // while this is rare, we want to capture it anyway
      Trace.out(cnfe.getMessage());
      // Errors use FACILITY/ID/ARGS markup so that CVU can build the message; the ID values are
      // assigned by that facility.
      String errMsg = "<FACILITY>PRVG</FACILITY><ID>12943</ID><ARGS>" + node + "</ARGS>";
      displayErrorResult(errMsg, 2);
      return null;
    }

    try
    {
      Properties conProperties = new Properties();
      // for ora connection, we just need to use "" for usename and password
      conProperties.put("user", "");
      conProperties.put("password", "");
      // user can either use SYSDBA or SYSASM.
      conProperties.put("internal_logon", role);
      Trace.out("Trying to establish connection using thin jdbc url '" + jdbcURL + "'");
      // The cast relies on the Oracle driver answering this URL.
      return (OracleConnection) DriverManager.getConnection(jdbcURL, conProperties);
    }
    catch (SQLException sqlex)
    {
      Trace.out(sqlex.getMessage());
      String errMsg = "<FACILITY>PRVG</FACILITY><ID>12945</ID><ARGS>" + connString + "</ARGS>";
      errMsg += "<AMSG>" + sqlex.getMessage() + "</AMSG>";
      displayErrorResult(errMsg, 2);
      return null;
    }

  }


  // builds a bequeath connect descriptor for the first ASM instance configured on the node
  private String getASMConnectString(String node)
  {
    String asmSid = null;
    String asmHome = null;
    try
    {
      String[] insts = ASM.getInstances(node, new Version());
      if (insts == null || insts.length == 0)
      {
        Trace.out("Couldn't get the ASM instances configured for the given node");
        String errMsg = "<FACILITY>PRVG</FACILITY><ID>12942</ID><ARGS>" + node + "</ARGS>";
        displayErrorResult(errMsg, 2);
        return null;
      }
      else
      {
        // get first ASM instance
        asmSid = insts[0];
        asmHome = ASM.getOracleHome(insts[0], node, new Version());
        Trace.out("ASM instance " + asmSid + " ASM/ORACLE Home " + asmHome + " found");
      }
    }
    catch (ASMConfigurationException asmce)
    {
      Trace.out("Couldn't get ASM Sid. " + asmce.getMessage());
      displayErrorResult(asmce.getMessage(), 2);
      return null;
    }
    catch (ASMInstanceNotExistException asmne)
    {
      Trace.out("Couldn't get ASM/ORACLE home. " + asmne.getMessage());
      displayErrorResult(asmne.getMessage(), 2);
      return null;
    }

    // Exactly one of the two clauses is kept: Windows gets the NTS security clause, Unix gets
    // ENABLE=SETUSER.
    String enableSetuser = "(ENABLE=SETUSER)";
    String security = "(SECURITY=(AUTHENTICATION_SERVICES=NTS))";
    NativeSystem nativeSystem = new SystemFactory().CreateSystem();
    if (!nativeSystem.isUnixSystem())
    {
      // on windows there is no ENABLE=SETUSER; NTS authentication is used instead
      enableSetuser = "";
    }
    else
    {
      // on unix using ENABLE=SETUSER
      security = "";
    }

    String oracleBinary = nativeSystem.getExeName(asmHome + FSEP + "bin" + FSEP + "oracle");

    // In MessageFormat, '' yields one literal quote, so ENVS and ARGS end up single-quoted. {2}
    // appears twice, as ORACLE_SID and as the suffix of ARGV0. With sid +ASM1 on Unix, ARGV0
    // becomes oracle+ASM1, ENVS becomes 'ORACLE_HOME=<home>,ORACLE_SID=+ASM1', and
    // (ENABLE=SETUSER) closes the descriptor.
    MessageFormat msFm = new MessageFormat(
        "(DESCRIPTION={0}(ADDRESS_LIST=(ADDRESS=(PROTOCOL=beq)(PROGRAM={1})(ARGV0=oracle{2})(ENVS=''ORACLE_HOME={3},ORACLE_SID={2}'')(ARGS=''(DESCRIPTION=(LOCAL=YES)(ADDRESS=(PROTOCOL=beq)))'')){4}))");
    return msFm.format(new String[] { security, oracleBinary, asmSid, asmHome, enableSetuser });
  }

  /**
   * Gets the ASM Sid & ASM Home from the asm configuration using ASM API and
   * builds a connection string to be used with jdbc client format
   */
  public int getASMConnectionInfo(String args[])
  {
    int status = 0;
    // The node is read from args[2]; args[1] is not used here.
    String node = args[2];
    String connString = getASMConnectString(node);
    if (connString == null)
    {
      return 0;
    }
    else
    {
      displaySuccessResult("<CONN_STRING>" + connString + "</CONN_STRING>");
      return status;
    }
  }

  public static void main(String args[])
  {
    // If parseArguments finds no method, the exit code stays 2 and neither a success nor an
    // execution error line is printed.
    int retVal = 2;
    setupTracing();
    Trace.out("CVUHelper11202 main");
    CVUHelper11107 cvuHelper = new CVUHelper11107();
    String methodName = cvuHelper.parseArguments(args);

    if (methodName != null)
    {
      retVal = cvuHelper.processCommandLine(methodName, args);
      // Only the dispatch result decides success; error results printed by the method itself still
      // end in exit code 0.
      if (retVal != 2)
      {
        cvuHelper.displayExecutionSuccess();
      }
      else
      {
        cvuHelper.displayExecutionError("exception returned by method : " + args[0]);
      }
    }
    Trace.out("==== cvuhelper exiting normally.");
    System.exit(retVal);
  }
}

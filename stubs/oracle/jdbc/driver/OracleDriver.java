// Stand-in for the JDBC driver's OCI connections to a local instance: it takes ORACLE_HOME and
// ORACLE_SID from the bequeath descriptor and hands the SQL work on to the H2 database file
// <ORACLE_HOME>/dbs/<ORACLE_SID>, which must exist already.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ops.mgmt.trace.Trace;

public class OracleDriver implements Driver
{
  private static final String PREFIX = "jdbc:oracle:oci:@";

  static
  {
    try
    {
      DriverManager.registerDriver(new OracleDriver());
    }
    catch (SQLException e)
    {
      Trace.out("Couldn't register the driver: " + e.getMessage());
    }
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(PREFIX);
  }

  /**
   * Unlike the real OCI driver, this one never starts the PROGRAM named in the descriptor and
   * ignores ARGS. It reads only the ENVS values, and database errors come from H2 with H2's text
   * rather than the real driver's.
   */
  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
    {
      return null;
    }
    String home = env(url, "ORACLE_HOME");
    String sid = env(url, "ORACLE_SID");
    Properties h2Info = new Properties();
    h2Info.setProperty("user", info.getProperty("user", ""));
    h2Info.setProperty("password", info.getProperty("password", ""));
    Connection h2 = DriverManager.getConnection("jdbc:h2:file:" + home + "/dbs/" + sid + ";IFEXISTS=TRUE", h2Info);
    return (OracleConnection) Proxy.newProxyInstance(OracleConnection.class.getClassLoader(),
        new Class<?>[] { OracleConnection.class }, (proxy, method, args) ->
        {
          try
          {
            return method.invoke(h2, args);
          }
          catch (InvocationTargetException e)
          {
            throw e.getCause();
          }
        });
  }

  // the value of name in the descriptor's ENVS='NAME=value,...'
  private static String env(String url, String name) throws SQLException
  {
    Matcher m = Pattern.compile("\\(ENVS='[^']*\\b" + name + "=([^,']*)").matcher(url);
    if (!m.find())
    {
      Trace.out("No " + name + " in " + url);
      throw new SQLException("No " + name + " in the ENVS of the connect descriptor");
    }
    return m.group(1);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}

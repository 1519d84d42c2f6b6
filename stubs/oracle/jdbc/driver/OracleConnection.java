// Stand-in for the JDBC driver's connection type; OracleDriver hands out connections of it.
package oracle.jdbc.driver;

import java.sql.Connection;

public interface OracleConnection extends Connection
{
}

/*
 * Each test gets a fresh registry from writeRegistry, starts the helper through helper or start,
 * and checks the captured stdout and exit code. A helper call builds a child JVM command with the
 * registry path passed as a system property. start reads stdout to its end, waits for the exit
 * code, then reads stderr from a file. assertOutput requires stdout to match the expected lines
 * exactly and the exit code to be 0. The registry gives each node a different case, so each test
 * picks its outcome by the node or database name it passes.
 */
package oracle.ops.verification.helper.helper11107;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the helper's main in a child JVM, as the verification tool does, against a cluster registry
 * written under the test's temporary folder, and checks what it prints and its exit code.
 */
public class CVUHelper11107Test
{
  /**
   * The expected lines are joined with the platform separator, which is what println in the child
   * ends each line with.
   */
  private static final String LSEP = System.getProperty("line.separator");

  /**
   * JUnit makes a new folder for each test and deletes it afterwards, so no registry, H2 file or
   * stderr file is shared between tests.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File registry;
  /**
   * A real directory, so node1 has an ASM home that exists; runASMQuery's H2 database is also
   * created under it.
   */
  private File asmHome;

  @Before
  public void writeRegistry() throws IOException
  {
    asmHome = tmp.newFolder("asm");
    registry = tmp.newFile("cluster.properties");
    // node1 is enabled, running and has a real home; node2 is stopped; node3 is disabled; node4
    // has no entry; node5 lists +ASM5 but has no home key. orcl's instances name node2 before
    // node1, and sales has none. node2's listener is recorded on node1, node3's has an empty
    // value, and node4 has none.
    Files.write(registry.toPath(), Arrays.asList(
        "asm.node1.instances=+ASM1",
        "asm.node1.+ASM1.home=" + asmHome,
        "asm.node1.+ASM1.enabled=true",
        "asm.node1.+ASM1.running=true",
        "asm.node2.instances=+ASM2",
        "asm.node2.+ASM2.home=/nowhere/asm",
        "asm.node2.+ASM2.enabled=true",
        "asm.node2.+ASM2.running=false",
        "asm.node3.instances=+ASM3",
        "asm.node3.+ASM3.home=/nowhere/asm",
        "asm.node3.+ASM3.enabled=false",
        "asm.node3.+ASM3.running=true",
        "asm.node5.instances=+ASM5",
        "databases=orcl,sales",
        "db.orcl.home=/u01/db1",
        "db.orcl.instances=orcl1@node2,orcl2@node1",
        "db.sales.home=/u01/db2",
        "db.sales.instances=",
        "resource.ora.node1.LISTENER_NODE1.lsnr=node1",
        "resource.ora.node2.LISTENER_NODE2.lsnr=node1",
        "resource.ora.node3.LISTENER_NODE3.lsnr="), StandardCharsets.UTF_8);
  }

  private static class Run
  {
    int exit;
    String out;
    String err;
  }

  // the command that starts main in a child JVM with the -D settings in props
  private static ProcessBuilder command(List<String> props, String... args)
  {
    List<String> cmd = new ArrayList<String>();
    // Uses the java of the running JVM and its classpath, so the child finds the helper, the stubs
    // and H2.
    cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    // These go before the class name, so the JVM takes them as -D options rather than passing them
    // to main.
    cmd.addAll(props);
    cmd.add(CVUHelper11107.class.getName());
    cmd.addAll(Arrays.asList(args));
    return new ProcessBuilder(cmd);
  }

  private Run helper(List<String> props, String... args) throws Exception
  {
    return start(command(props, args));
  }

  private Run helper(String... args) throws Exception
  {
    return helper(Arrays.asList("-Dcluster.registry=" + registry), args);
  }

  private Run start(ProcessBuilder pb) throws Exception
  {
    // stderr goes to a file, so the child never blocks on a full stderr pipe while the test is
    // only reading stdout.
    File err = tmp.newFile();
    pb.redirectError(err);
    Process p = pb.start();
    Run run = new Run();
    // stdout is read to its end before waitFor; otherwise a child that fills the pipe would wait
    // forever for a reader.
    run.out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    run.exit = p.waitFor();
    run.err = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
    return run;
  }

  private static void assertOutput(Run run, String... lines)
  {
    // The trailing separator is included, so any extra line on stdout, such as a trace line, fails
    // the test.
    assertEquals(String.join(LSEP, lines) + LSEP, run.out);
    assertEquals(0, run.exit);
  }

  /**
   * Expected as the last line after every operation that ran, including those that reported an
   * error.
   */
  private static final String SUCCESS = "<EXEC_SUCCESS>0</EXEC_SUCCESS>";

  @Test
  public void getCRSUserGivesTheOwnerOfGIHome() throws Exception
  {
    File home = tmp.newFolder("grid");
    // The owner is taken from the folder itself, so the expected name matches whichever account
    // runs the test.
    String owner = Files.getOwner(home.toPath()).getName();
    assertOutput(helper(Arrays.asList("-DGI_HOME=" + home, "-Dcluster.registry=" + registry), "-getCRSUser"),
                 "<RESULT>" + owner + "</RESULT><STATUS>0</STATUS>", SUCCESS);
  }

  @Test
  public void getCRSUserWithoutGIHomeIsAnError() throws Exception
  {
    Run run = helper("-getCRSUser");
    assertTrue(run.out, run.out.startsWith("<ERROR>"));
    // Without GI_HOME the error has status 2, but the run still ends with EXEC_SUCCESS and exit
    // code 0.
    assertTrue(run.out, run.out.contains("<STATUS>2</STATUS>" + LSEP + SUCCESS));
    assertEquals(0, run.exit);
  }

  @Test
  public void checkASMRunningReportsEachNodeThenVRES() throws Exception
  {
    // node2 stopped, node3 disabled, node4 has none, node5 lists an instance with no home
    assertOutput(helper("-checkASMRunning", "node1,node2,node3,node4,node5"),
                 "<RESULT><ASM_SUCC_NODE>node1</ASM_SUCC_NODE></RESULT><STATUS>0</STATUS>",
                 "<WARNING><ASM_FAIL_NODE>node2</ASM_FAIL_NODE></WARNING><STATUS>1</STATUS>",
                 "<WARNING><ASM_FAIL_NODE>node3</ASM_FAIL_NODE></WARNING><STATUS>1</STATUS>",
                 "<WARNING><ASM_FAIL_NODE>node4</ASM_FAIL_NODE></WARNING><STATUS>1</STATUS>",
                 "<WARNING><ASM_FAIL_NODE>node5</ASM_FAIL_NODE></WARNING><STATUS>1</STATUS>",
                 "<VRES>1</VRES>", SUCCESS);
    // VRES is 0 when all nodes pass, 1 when they are mixed (1 pass, 4 fail above), and 2 when all
    // fail, as node2 and node4 do here.
    assertTrue(helper("-checkASMRunning", "node1").out.contains("<VRES>0</VRES>"));
    assertTrue(helper("-checkASMRunning", "node2,node4").out.contains("<VRES>2</VRES>"));
  }

  @Test
  public void checkASMRunningWithoutRegistryIsAnErrorWithoutVRES() throws Exception
  {
    // The registry path names a file that was never written, so reading the registry fails before
    // any node is reported.
    Run run = helper(Arrays.asList("-Dcluster.registry=" + new File(tmp.getRoot(), "missing")),
                     "-checkASMRunning", "node1,node2");
    assertTrue(run.out, run.out.startsWith("<ERROR>") && run.out.contains("missing"));
    // No ASM_ node line or VRES line may appear once the registry read has failed.
    assertFalse(run.out, run.out.contains("<VRES>") || run.out.contains("ASM_"));
    assertEquals(0, run.exit);
  }

  @Test
  public void getASMhomeAndSidGiveTheFirstInstance() throws Exception
  {
    // The result is the absolute path that writeRegistry stored for +ASM1.
    assertOutput(helper("-getASMhome", "node1"), "<RESULT>" + asmHome + "</RESULT><STATUS>0</STATUS>", SUCCESS);
    assertOutput(helper("-getASMsid", "node1"), "<RESULT>+ASM1</RESULT><STATUS>0</STATUS>", SUCCESS);
  }

  @Test
  public void getASMhomeAndSidOfANodeWithoutInstanceAreErrors() throws Exception
  {
    String none = "<ERROR>No configured ASM instance is found</ERROR><STATUS>2</STATUS>";
    assertOutput(helper("-getASMhome", "node4"), none, SUCCESS);
    assertOutput(helper("-getASMsid", "node4"), none, SUCCESS);
    // node5 lists +ASM5 but has no home key, so the expected error names that instance.
    Run noHome = helper("-getASMhome", "node5");
    assertTrue(noHome.out, noHome.out.startsWith("<ERROR>") && noHome.out.contains("+ASM5"));
  }

  @Test
  public void checkDefaultListenerGivesTheNodeItRunsOn() throws Exception
  {
    assertOutput(helper("-checkDefaultListener", "node1"), "<RESULT>node1</RESULT><STATUS>0</STATUS>", SUCCESS);
    // node2's listener resource is recorded on node1, so the answer is the node where the listener
    // runs, not the node that was asked.
    assertOutput(helper("-checkDefaultListener", "node2"), "<RESULT>node1</RESULT><STATUS>0</STATUS>", SUCCESS);
  }

  @Test
  public void checkDefaultListenerNotConfiguredOrNotRunningIsAnError() throws Exception
  {
    for (String node : new String[] { "node3", "node4" })
    {
      // Built the same way as the resource name, so node3 (empty value) and node4 (no key) must
      // both give this same message.
      String name = "ora." + node + ".LISTENER_" + node.toUpperCase() + ".lsnr";
      assertOutput(helper("-checkDefaultListener", node),
                   "<ERROR>Default listener " + name + " was not found configured</ERROR><STATUS>2</STATUS>", SUCCESS);
    }
  }

  @Test
  public void getDbNodesListsTheNodesInInstanceOrder() throws Exception
  {
    // The order follows the registry entries orcl1@node2 and orcl2@node1; it is not sorted.
    assertOutput(helper("-getDbNodes", "orcl"), "<RESULT>node2,node1</RESULT><STATUS>0</STATUS>", SUCCESS);
  }

  @Test
  public void getDbNodesOfAnUnknownOrEmptyDatabaseIsAnError() throws Exception
  {
    Run unknown = helper("-getDbNodes", "nope");
    assertTrue(unknown.out, unknown.out.startsWith("<ERROR>") && unknown.out.contains("nope"));
    // sales is configured with an empty instance list, which gives its own message rather than the
    // unknown-database error.
    assertOutput(helper("-getDbNodes", "sales"),
                 "<ERROR>Could not find any node for the specified database name</ERROR><STATUS>2</STATUS>", SUCCESS);
  }

  @Test
  public void getDatabaseInfosListsNameAndHome() throws Exception
  {
    // The result holds a line separator: one name|home line for each database, in registry order.
    assertOutput(helper("-getDatabaseInfos"),
                 "<RESULT>orcl|/u01/db1", "sales|/u01/db2", "</RESULT><STATUS>0</STATUS>", SUCCESS);
  }

  private String descriptor()
  {
    // The bequeath descriptor expected for +ASM1 on node1; its ENVS gives the home and SID that
    // the driver uses to find the database file.
    return "(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=beq)(PROGRAM=" + asmHome + "/bin/oracle)(ARGV0=oracle+ASM1)"
        + "(ENVS='ORACLE_HOME=" + asmHome + ",ORACLE_SID=+ASM1')"
        + "(ARGS='(DESCRIPTION=(LOCAL=YES)(ADDRESS=(PROTOCOL=beq)))'))(ENABLE=SETUSER)))";
  }

  @Test
  public void getASMConnectionInfoGivesTheBequeathDescriptor() throws Exception
  {
    assertOutput(helper("-getASMConnectionInfo", "x", "node1"),
                 "<RESULT><CONN_STRING>" + descriptor() + "</CONN_STRING></RESULT><STATUS>0</STATUS>", SUCCESS);
    // node4 has no ASM instance, so the error gives its facility, id and the node as its argument.
    assertOutput(helper("-getASMConnectionInfo", "x", "node4"),
                 "<ERROR><FACILITY>PRVG</FACILITY><ID>12942</ID><ARGS>node4</ARGS></ERROR><STATUS>2</STATUS>", SUCCESS);
  }

  @Test
  public void runASMQueryPrintsColumnsAndRows() throws Exception
  {
    // The database is created at asmHome/dbs/+ASM1 with empty credentials and closed before the
    // child starts, because an open H2 file stays locked against other processes.
    try (Connection c = DriverManager.getConnection("jdbc:h2:file:" + asmHome + "/dbs/+ASM1", "", "");
         Statement s = c.createStatement())
    {
      s.execute("create table v$asm_diskgroup (name varchar(30), total_mb int)");
      s.execute("insert into v$asm_diskgroup values ('DATA', 10240), ('FRA', 4096)");
    }
    // The alias changes only the label; H2 upper-cases unquoted names, so the name is TOTAL_MB and
    // the label is SIZE_MB. Rows come in the ORDER BY order: DATA, then FRA.
    assertOutput(helper("-runASMQuery", "select name, total_mb as size_mb from v$asm_diskgroup order by name",
                        "node1", "SYSASM"),
                 "<RESULT><COLUMN_COUNT>2</COLUMN_COUNT><COLUMN_NAME>NAME|TOTAL_MB</COLUMN_NAME>"
                 + "<COLUMN_LABEL>NAME|SIZE_MB</COLUMN_LABEL><ROW_DATA>DATA|10240</ROW_DATA>"
                 + "<ROW_DATA>FRA|4096</ROW_DATA></RESULT><STATUS>0</STATUS>", SUCCESS);
    Run rejected = helper("-runASMQuery", "select nope from v$asm_diskgroup", "node1", "SYSASM");
    // The database's own error text is expected inside ERROR, and the exit code is still 0.
    assertTrue(rejected.out, rejected.out.startsWith("<ERROR>Column \"NOPE\" not found"));
    assertEquals(0, rejected.exit);
  }

  @Test
  public void runASMQueryWithoutDatabaseIsError12945() throws Exception
  {
    // This test creates no H2 file, so opening the connection fails and the error carries the
    // descriptor and a message.
    Run run = helper("-runASMQuery", "select 1", "node1", "SYSDBA");
    assertTrue(run.out, run.out.startsWith("<ERROR><FACILITY>PRVG</FACILITY><ID>12945</ID><ARGS>" + descriptor()
                                           + "</ARGS><AMSG>"));
    assertTrue(run.out, run.out.endsWith(SUCCESS + LSEP));
    assertEquals(0, run.exit);
  }

  @Test
  public void unknownOptionOrWrongArgumentCountPrintsUsageAndExits2() throws Exception
  {
    // The cases are an unknown option, a known option missing its node argument, and no arguments
    // at all.
    for (String[] args : new String[][] { { "-bogus" }, { "-getASMhome" }, {} })
    {
      Run run = helper(args);
      assertTrue(run.out, run.out.startsWith("Usage: ") && run.out.contains("  -getASMhome : gets the ASM home"));
      assertFalse(run.out, run.out.contains("<EXEC_"));
      // A usage failure prints no EXEC_ line and exits with 2, unlike operation errors, which exit
      // with 0.
      assertEquals(2, run.exit);
    }
  }

  @Test
  public void tracingGoesToStderrOnly() throws Exception
  {
    // The command is built directly so that an environment variable can be set; SRVM_TRACE is read
    // from the environment, not from a -D property.
    ProcessBuilder pb = command(Arrays.asList("-Dcluster.registry=" + registry), "-getASMsid", "node1");
    pb.environment().put("SRVM_TRACE", "true");
    Run run = start(pb);
    // stdout must still match exactly, so a trace line that went to stdout would fail here.
    assertOutput(run, "<RESULT>+ASM1</RESULT><STATUS>0</STATUS>", SUCCESS);
    assertTrue(run.err, run.err.contains("cvuhelper exiting normally"));
  }
}

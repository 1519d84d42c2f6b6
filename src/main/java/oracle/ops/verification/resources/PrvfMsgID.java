package oracle.ops.verification.resources;

/**
 * Marks the verification tool's message bundles. The message ids are the keys of each bundle's
 * table, so nothing is declared here.
 */
public interface PrvfMsgID
{
}

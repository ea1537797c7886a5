// Stand-in for the framework class jdbc.CreateWebNmsDB.
package jdbc;

public class CreateWebNmsDB {
}

// Stand-in for the framework class jdbc.DropSchema.
package jdbc;

public class DropSchema {
}

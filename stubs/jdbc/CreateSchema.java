// Stand-in for the framework class jdbc.CreateSchema.
package jdbc;

public class CreateSchema {
}

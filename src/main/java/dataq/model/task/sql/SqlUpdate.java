/*
 * A SQL statement type that adds nothing to SqlStatement.
 */
package dataq.model.task.sql;

public class SqlUpdate extends SqlStatement {

}

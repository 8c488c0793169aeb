// Stand-in for the old JMX implementation's query type (javax.management.QueryExpSupport): a query built by the Query factory, read back by its type code and operands. Compiled into java.management with --patch-module; at run time the JDK's module holds the package, so callers see the class as absent.
package javax.management;

public interface QueryExpSupport extends QueryExp {
	boolean isQueryFlag();

	boolean isValueFlag();

	int getType();

	ValueExp getValueExp1();

	ValueExp getValueExp2();

	ValueExp getValueExp3();

	QueryExp getQueryExp1();

	QueryExp getQueryExp2();

	ValueExp[] getValueExpArray();
}

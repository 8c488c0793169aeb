// Stand-in for the pre-standard JMX open MBean API (javax.jmx.openmbean.TabularParameterInfo): a table's columns and the names of its index columns.
package javax.jmx.openmbean;

public class TabularParameterInfo extends OpenMBeanParameterInfo {
	private static final long serialVersionUID = 1L;

	private final OpenMBeanParameterInfo[] parameterInfo;
	private final String[] indexNames;

	public TabularParameterInfo(String name, String type, String description, Object defaultValue, Object[] legalValues,
			OpenMBeanParameterInfo[] parameterInfo, String[] indexNames) {
		super(name, type, description, defaultValue, legalValues);
		this.parameterInfo = parameterInfo;
		this.indexNames = indexNames;
	}

	public OpenMBeanParameterInfo[] getParameterInfo() {
		return parameterInfo;
	}

	public String[] getIndexNames() {
		return indexNames;
	}
}

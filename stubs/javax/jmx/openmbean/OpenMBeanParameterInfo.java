// Stand-in for the pre-standard JMX open MBean API (javax.jmx.openmbean.OpenMBeanParameterInfo): the name and type of one column or parameter.
package javax.jmx.openmbean;

import java.io.Serializable;

public class OpenMBeanParameterInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String type;
	private final String description;

	public OpenMBeanParameterInfo(String name, String type, String description, Object defaultValue, Object[] legalValues) {
		this.name = name;
		this.type = type;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}
}

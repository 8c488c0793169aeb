// Stand-in for the WebLogic server API (weblogic.health.HealthState): the health code a WebLogic server reports for a subsystem.
package weblogic.health;

import java.io.Serializable;

public class HealthState implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int state;

	public HealthState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}

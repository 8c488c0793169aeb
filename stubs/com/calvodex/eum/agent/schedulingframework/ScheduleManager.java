// Stand-in for the maker's EUM library (com.calvodex.eum): the type of the EUM agent's task scheduler (the project keeps a reference to one).
package com.calvodex.eum.agent.schedulingframework;

public class ScheduleManager {
}

/*
 * Contract for each dashboard kind: create returns the new id, which get, update and delete then
 * use to address the dashboard.
 */
package com.me.apm.dashboard.server;

import com.me.apm.dashboard.server.model.DashboardModel;

public interface Dashboard {
    
    public DashboardModel getDashboard(int dashboardID,long userID);
    
    public void updateDashboard(DashboardModel model);
    
    public void deleteDashboard(int DashboardID);
    
    public int createDashboard(DashboardModel dashboardModel);

}

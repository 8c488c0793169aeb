/*
 * Declares five callbacks that each receive the servlet request and response and return their
 * result as a String; the two monitor-list callbacks also take a boolean flag whose meaning is
 * left to implementations.
 */
package com.calvodex.appmanager.customization;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

 public abstract interface MOCCustomizationInterface
 {
   public abstract String getActiveAlarmsToOC(HttpServletRequest request, HttpServletResponse response);
   
   public abstract String clearAlarmsToOC(HttpServletRequest request, HttpServletResponse response);
   
   public abstract String getListAlarmsToOC(HttpServletRequest request, HttpServletResponse response);
   
   public abstract String getMonitorsResourceListToOC(HttpServletRequest request, HttpServletResponse response, boolean flag);
   
   public abstract String getMonitorsPerformanceListToOC(HttpServletRequest request, HttpServletResponse response, boolean flag);
 }

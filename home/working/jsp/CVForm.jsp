<%@ include file="Messages.jspf" %>
<%@ page import="org.apache.commons.beanutils.DynaProperty" %>
<%-- The form of an alarm (invokeAlarmCV.do) or event (invokeEventCV.do) custom view, filled from the view. --%>
<%
    boolean alarms = request.getAttribute("alarmCVForm") != null;
    DynaActionForm form = (DynaActionForm) request.getAttribute(alarms ? "alarmCVForm" : "eventCVForm");
    Vector severities = (Vector) request.getAttribute("severityList");
    DynaProperty[] props = form.getDynaClass().getDynaProperties();
%>
<html><head><title><%= h(request.getAttribute("title")) %></title></head><body>
<h1><%= h(request.getAttribute("title")) %></h1>
<form action="<%= request.getContextPath() %>/fault/<%= alarms ? "AlarmCV" : "EventCV" %>.do" method="post">
<input type="hidden" name="viewId" value="<%= h(request.getParameter("viewId")) %>"/>
<input type="hidden" name="actionToPerform" value="<%= h(request.getParameter("actionToPerform")) %>"/>
<table>
<% for (int i = 0; i < props.length; i++) { String name = props[i].getName(); %>
<tr><td><%= h(name) %></td><td>
<% if (props[i].getType().isArray()) { List chosen = Arrays.asList((String[]) form.get(name)); %>
  <select name="<%= h(name) %>" multiple="multiple">
  <% for (int s = 0; severities != null && s < severities.size(); s++) { %><option<%= chosen.contains(severities.get(s)) ? " selected=\"selected\"" : "" %>><%= h(severities.get(s)) %></option><% } %>
  </select>
<% } else { %><input type="text" name="<%= h(name) %>" value="<%= h(form.get(name)) %>"/><% } %>
</td></tr>
<% } %>
</table>
<p>Dates as <%= h(request.getAttribute("dateFormat")) %></p>
<input type="submit" value="Save"/>
</form>
</body></html>

<%@ include file="Messages.jspf" %>
<%@ page import="com.adventnet.nms.fe.common.TableColumn" %>
<%-- The page of an alarm view (AlarmView.do) or of an event view (NetworkEvent.do). --%>
<%
    String ctx = request.getContextPath() + "/fault/";
    boolean alarms = "AlarmView.do".equals(request.getAttribute("action"));
    String module = alarms ? "Alarm" : "Event";
    String viewId = (String) request.getAttribute("viewId");
    String view = "viewId=" + java.net.URLEncoder.encode(viewId, "UTF-8");
    TableColumn[] headers = (TableColumn[]) request.getAttribute("headerList");
    Vector rows = (Vector) request.getAttribute("viewData");
    boolean clear = Boolean.TRUE.equals(request.getAttribute("permittedToClearAlert"));
%>
<html><head><title><%= h(request.getAttribute("pageTitle")) %></title></head><body>
<h1><%= h(request.getAttribute("displayName")) %> (<%= h(viewId) %>)</h1>
<p class="message"><%= h(request.getAttribute("success")) %><%= h(request.getAttribute("unauthorized")) %></p>
<p><span id="records"><%= h(request.getAttribute("RECORDS")) %></span> records, <%= h(request.getAttribute("PAGENUMBER")) %> pages</p>
<table border="1">
<tr><% for (int c = 0; headers != null && c < headers.length; c++) { %><th><%= h(headers[c].getDisplayName()) %></th><% } %><th></th></tr>
<% for (int r = 0; rows != null && r < rows.size(); r++) { Properties row = (Properties) rows.elementAt(r); %>
<tr><% for (int c = 0; headers != null && c < headers.length; c++) { %><td><%= h(row.getProperty(headers[c].getColumnName())) %></td><% } %>
<td><% if (alarms && clear) { %><a href="<%= ctx %>AlarmOperations.do?method=clearAlarm&amp;<%= h(view) %>&amp;selectedEntity=<%= h(java.net.URLEncoder.encode(row.getProperty("entity"), "UTF-8")) %>">Clear</a><% } %>
<% if (!alarms) { %><a href="<%= ctx %>EventDetails.do?id=<%= h(row.getProperty("id")) %>">Details</a><% } %></td></tr>
<% } %>
</table>
<ul>
  <li><a href="<%= ctx %>invoke<%= module %>CV.do?<%= h(view) %>&amp;actionToPerform=create">New custom view</a></li>
<% if (!viewId.equals(alarms ? "Alerts" : "Events")) { %>  <li><a href="<%= ctx %>Remove<%= module %>CV.do?<%= h(view) %>">Remove this custom view</a></li><% } %>
  <li><a href="<%= ctx %><%= h(request.getAttribute("CUSTOMIZE_COLUMNS_ACTION")) %>?<%= h(view) %>">Columns</a></li>
  <li><a href="<%= ctx %><%= module %>AdvSearch.do?ComplexSearchView=<%= alarms ? "Alerts" : "Events" %>&amp;<%= h(view) %>">Advanced search</a></li>
</ul>
</body></html>

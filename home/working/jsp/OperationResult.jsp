<%@ include file="Messages.jspf" %>
<%-- The alarms an operation of AlarmOperations.do did (success) and did not (failure: alarm to reason). --%>
<html><head><title>Alarm operation</title></head><body>
<p>Done: <%= h(request.getAttribute("success")) %></p>
<table border="1">
<% Map failure = (Map) request.getAttribute("failure");
   for (Iterator it = (failure == null) ? null : failure.entrySet().iterator(); it != null && it.hasNext();) { Map.Entry e = (Map.Entry) it.next(); %>
<tr><td><%= h(e.getKey()) %></td><td><%= h(e.getValue()) %></td></tr>
<% } %>
</table>
<a href="<%= request.getContextPath() %>/fault/AlarmView.do?viewId=<%= h(request.getAttribute("viewId") == null ? null : java.net.URLEncoder.encode((String) request.getAttribute("viewId"), "UTF-8")) %>">Back to the view</a>
</body></html>

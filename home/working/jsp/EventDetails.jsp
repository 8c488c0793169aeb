<%@ include file="Messages.jspf" %>
<%-- The properties of one event. --%>
<% Properties event = (Properties) request.getAttribute("eventProp"); %>
<html><head><title>Event <%= h(event.getProperty("id")) %></title></head><body>
<table border="1">
<% for (Enumeration e = event.propertyNames(); e.hasMoreElements();) { String key = (String) e.nextElement(); %>
<tr><th><%= h(key) %></th><td><%= h(event.getProperty(key)) %></td></tr>
<% } %>
</table>
</body></html>

<%@ include file="Messages.jspf" %>
<%-- The outcome of a start or stop of Nutanix virtual machines: one row a machine. --%>
<% Map result = (Map) request.getAttribute("NutanixVMResultMap"); %>
<html><head><title><%= h(request.getAttribute("action")) %></title></head><body>
<p>Success: <%= h(request.getAttribute("SUCCESS")) %></p>
<table border="1">
<% for (Iterator it = (result == null) ? null : result.entrySet().iterator(); it != null && it.hasNext();) { Map.Entry e = (Map.Entry) it.next(); %>
<tr><td><%= h(e.getKey()) %></td><td><%= h(e.getValue()) %></td></tr>
<% } %>
</table>
</body></html>

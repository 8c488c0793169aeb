<%@ include file="Messages.jspf" %>
<%-- The alarm counts: one row a category, one column a severity. --%>
<%
    int[] severities = (int[]) request.getAttribute("severityValues");
    List categories = (List) request.getAttribute("categoryList");
    Map counts = (Map) request.getAttribute("accCount");
    com.adventnet.nms.severity.SeverityInfo info = com.adventnet.nms.severity.SeverityInfo.getInstance();
%>
<html><head><title>Alarm counts</title></head><body>
<table border="1">
<tr><th></th><% for (int s = 0; severities != null && s < severities.length; s++) { %><th><%= h(info.getName(severities[s])) %></th><% } %></tr>
<% for (int c = 0; categories != null && c < categories.size(); c++) { Vector row = (Vector) counts.get(categories.get(c)); %>
<tr><th><%= h(categories.get(c)) %></th><% for (int s = 0; row != null && s < row.size(); s++) { %><td><%= h(row.get(s)) %></td><% } %></tr>
<% } %>
</table>
</body></html>

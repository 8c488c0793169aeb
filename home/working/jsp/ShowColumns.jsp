<%@ include file="Messages.jspf" %>
<%@ page import="com.adventnet.nms.fe.common.TableColumn" %>
<%-- The columns of a view (viewList) and those it can add (defaultList); the form sends the new list, space separated. --%>
<%
    TableColumn[] columns = (TableColumn[]) request.getAttribute("viewList");
    StringBuffer names = new StringBuffer();
    for (int i = 0; columns != null && i < columns.length; i++)
    {
        names.append(i == 0 ? "" : " ").append(columns[i].getColumnName());
    }
    Properties available = (Properties) request.getAttribute("defaultList");
%>
<html><head><title>Columns</title></head><body>
<p>Other columns:
<% for (Enumeration e = available.propertyNames(); e.hasMoreElements();) { String key = (String) e.nextElement(); %><%= h(key) %> <% } %></p>
<form action="<%= request.getContextPath() %><%= h(request.getAttribute("action")) %>" method="post">
<input type="hidden" name="viewId" value="<%= h(request.getParameter("viewId")) %>"/>
<input type="text" name="selitems" size="80" value="<%= h(names) %>"/>
<input type="submit" value="Save"/>
</form>
</body></html>

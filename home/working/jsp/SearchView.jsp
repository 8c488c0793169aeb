<%@ include file="Messages.jspf" %>
<%@ page import="com.adventnet.nms.fe.common.TableColumn,com.adventnet.nms.webclient.components.advancedsearch.SearchData" %>
<%-- The advanced search of a view: its form (keys: the properties to search on) and, after a search, the matching rows. --%>
<%
    String view = (String) request.getAttribute("ComplexSearchView");
    String target = "Alerts".equals(view) ? "/fault/AlarmAdvSearch.do" : "Events".equals(view) ? "/fault/EventAdvSearch.do" : "/AdvancedSearch.do";
    SearchData[] keys = (SearchData[]) request.getAttribute("keys");
    String[] conditions = {"equals", "notequals", "contains", "doesnotcontain", "startswith", "endswith", "greaterthan", "lessthan"};
    TableColumn[] headers = (TableColumn[]) request.getAttribute("headerList");
    Vector rows = (Vector) request.getAttribute("viewData");
%>
<html><head><title>Advanced search</title></head><body>
<form action="<%= request.getContextPath() + target %>" method="post">
<input type="hidden" name="method" value="search"/>
<input type="hidden" name="ComplexSearchView" value="<%= h(view) %>"/>
<input type="hidden" name="viewId" value="<%= h(request.getParameter("viewId")) %>"/>
<select name="logicalCondition"><option value="0">all of</option><option value="1">any of</option></select>
<% for (int r = 0; r < 3; r++) { %>
<p><select name="property"><option value=""></option><% for (int k = 0; keys != null && k < keys.length; k++) { %><option><%= h(keys[k].getName()) %></option><% } %></select>
<select name="condition"><% for (int c = 0; c < conditions.length; c++) { %><option><%= conditions[c] %></option><% } %></select>
<input type="text" name="value"/></p>
<% } %>
<input type="submit" value="Search"/>
</form>
<% if (request.getAttribute("module") != null) { %>
<p><span id="records"><%= h(request.getAttribute("RECORDS")) %></span> records found</p>
<table border="1">
<tr><% for (int c = 0; headers != null && c < headers.length; c++) { %><th><%= h(headers[c].getDisplayName()) %></th><% } %></tr>
<% for (int r = 0; rows != null && r < rows.size(); r++) { Properties row = (Properties) rows.elementAt(r); %>
<tr><% for (int c = 0; headers != null && c < headers.length; c++) { %><td><%= h(row.getProperty(headers[c].getColumnName())) %></td><% } %></tr>
<% } %>
</table>
<% } %>
</body></html>

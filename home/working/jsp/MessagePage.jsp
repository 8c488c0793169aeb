<%@ include file="Messages.jspf" %>
<html><head><title>Message</title></head><body>
<% if (request.getAttribute("actionURL") != null) { %>
<a href="<%= h(request.getContextPath() + request.getAttribute("actionURL")) %>" target="<%= h(request.getAttribute("target")) %>"><%= h(request.getAttribute("msgForUrl")) %></a>
<% } %>
</body></html>

<%@ include file="Messages.jspf" %>
<%-- After a custom view is created, modified or removed: the view to go on with. --%>
<% String link = request.getContextPath() + request.getAttribute("action") + "?viewId=" + java.net.URLEncoder.encode(String.valueOf(request.getAttribute("viewId")), "UTF-8"); %>
<html><head><title>Custom view</title></head><body>
<p>Custom view <span id="viewId"><%= h(request.getAttribute("viewId")) %></span> <%= h(request.getAttribute("displayName")) %></p>
<a href="<%= h(link) %>">Open the view</a>
</body></html>

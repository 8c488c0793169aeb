<%@ include file="Messages.jspf" %>
<html><head><title><%= h(request.getAttribute("keyMessage")) %></title></head><body>
<h1><%= h(request.getAttribute("keyMessage")) %></h1>
<p><%= h(request.getAttribute("errorMessage")) %></p>
<p><%= h(request.getAttribute("detailedMessage1")) %></p>
<p><%= h(request.getAttribute("detailedMessage2")) %></p>
<p><%= h(request.getAttribute("detailedMessage3")) %></p>
</body></html>

<%@ include file="Messages.jspf" %>
<html><head><title>Sign in</title></head><body>
<form action="<%= request.getContextPath() %>/Login.do" method="post">
  User name <input type="text" name="userName"/>
  Password <input type="password" name="password"/>
<%-- the page asked for before sign-in (WebClientRequestProcessor), with its parameters: LoginAction's requestPath --%>
<% String requestPath = (request.getAttribute("requestPath") != null) ? (String) request.getAttribute("requestPath") : request.getParameter("requestPath");
   if (requestPath != null) { %>
  <input type="hidden" name="requestPath" value="<%= h(requestPath) %>"/>
<%   for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) { String name = (String) e.nextElement();
       if (!",userName,password,requestPath,".contains("," + name + ",")) { %>
  <input type="hidden" name="<%= h(name) %>" value="<%= h(request.getParameter(name)) %>"/>
<% } } } %>
  <input type="submit" value="Sign in"/>
</form>
</body></html>

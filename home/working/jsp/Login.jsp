<%@ include file="Messages.jspf" %>
<html><head><title>Sign in</title></head><body>
<form action="<%= request.getContextPath() %>/Login.do" method="post">
  User name <input type="text" name="userName"/>
  Password <input type="password" name="password"/>
  <input type="submit" value="Sign in"/>
</form>
</body></html>

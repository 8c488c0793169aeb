<%@ include file="Messages.jspf" %>
<% String ctx = request.getContextPath(); %>
<html><head><title>Web client</title></head><body>
<p id="user">Signed in as <%= h(session.getAttribute("userName")) %></p>
<% if (request.getAttribute("urlString") != null) { %><p><a href="<%= h(ctx + request.getAttribute("urlString")) %>">Continue</a></p><% } %>
<ul>
  <li><a href="<%= ctx %>/fault/AlarmView.do">Alarms</a></li>
  <li><a href="<%= ctx %>/fault/NetworkEvent.do">Events</a></li>
  <li><a href="<%= ctx %>/fault/AccPanel.do">Alarm counts</a></li>
  <li><a href="<%= ctx %>/Logout.do">Sign out</a></li>
</ul>
</body></html>

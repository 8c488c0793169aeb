package com.me.cp.servlet;

import javax.servlet.http.HttpServlet;

/**
 * Base of the servlets the password manager (PAM) server calls back (POST /pam/api/cp/v1/...).
 */
public class CPServlet extends HttpServlet {
}

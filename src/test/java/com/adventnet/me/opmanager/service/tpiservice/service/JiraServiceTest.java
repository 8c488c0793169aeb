package com.adventnet.me.opmanager.service.tpiservice.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.logging.DebugLogger;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class JiraServiceTest
{
    @Test
    void anIssueAnsweredWithAPageInsteadOfJsonGivesTheJiraError() throws Exception
    {
        TPIConstants.setDebugLogger(new DebugLogger() {
            public boolean isDebugLogsEnabled() { return false; }
            public void log(String logMessage) { }
            public void debugLog(String logMessage) { }
        });
        HttpServer jira = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        jira.createContext("/rest/api/2/issue/OPS-1", exchange -> {
            byte[] body = "<html><body>Maintenance</body></html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        jira.start();
        try
        {
            TPISettings settings = new TPISettings("JIRA");
            settings.setServerURL("http://127.0.0.1:" + jira.getAddress().getPort());
            settings.setUserName("admin");
            settings.setPassword("secret");
            TPIServiceFactoryModel model = new TPIServiceFactoryModel();
            model.setTpilogout(Logger.getLogger("com.adventnet.opmanager.tpilogout"));
            model.setTpilogerr(Logger.getLogger("com.adventnet.opmanager.tpilogerr"));
            model.setTpiSettings(settings);
            TPIException error = assertThrows(TPIException.class, () -> new JiraService(model).getJiraIssue("OPS-1"));
            assertEquals(TPIConstants.JIRA_COMMON_ERROR_CODE, error.getErrorCode());
        }
        finally
        {
            jira.stop(0);
        }
    }
}

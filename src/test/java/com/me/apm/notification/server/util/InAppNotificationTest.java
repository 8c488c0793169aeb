package com.me.apm.notification.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotification;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.bean.InAppNotificationUserMappings;
import com.me.apm.notification.server.util.InAppNotificationUtil.InAppNotificationCategory;
import com.me.apm.notification.server.util.InAppNotificationUtil.InAppNotificationTemplate;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import jdbc.CreateSchema;
import org.junit.jupiter.api.Test;

/** A notification pushed as the server pushes it (notifyAPM): a push that fails partway leaves no row behind. */
class InAppNotificationTest {

    private static final InAppNotificationCode CODE = InAppNotificationCode.GARTNER_REVIEW_NOTIFICATION;

    @Test
    void aFailedPushLeavesNothingAndTheCodeCanBePushedAgain() throws Exception {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        AMConnectionPool.getInstance();
        InAppNotificationService.deleteNotificationsByCode(CODE.getCode());
        try {
            InAppNotificationDetails details = new InAppNotificationDetails();
            details.setTitle("am.webclient.inapp.gartner.title");
            details.setContent("am.webclient.inapp.gartner.content");
            assertFalse(InAppNotificationService.notifyAPM(CODE, InAppNotificationTemplate.BASIC, InAppNotificationCategory.GENERAL, null, Arrays.asList("ADMIN")));
            assertFalse(InAppNotificationService.notifyAPM(CODE, InAppNotificationTemplate.BASIC, InAppNotificationCategory.GENERAL, details, null));
            assertEquals(0, count("select count(*) from AM_INAPP_NOTIFICATION where NOTIFICATION_CODE=?"));
            assertEquals(0, count("select count(*) from AM_INAPP_NOTIFICATION_DETAILS where TITLE='am.webclient.inapp.gartner.title'"));

            assertTrue(InAppNotificationService.notifyAPM(CODE, InAppNotificationTemplate.BASIC, InAppNotificationCategory.GENERAL, details, Arrays.asList("ADMIN", "OPERATOR")));
            assertEquals(2, count("select count(*) from AM_INAPP_NOTIFICATION_USERROLE_MAPPING where NOTIFICATION_CODE=?"));
            assertFalse(InAppNotificationService.notifyAPM(CODE, InAppNotificationTemplate.BASIC, InAppNotificationCategory.GENERAL, details, Arrays.asList("ADMIN")));
        } finally {
            InAppNotificationService.deleteNotificationsByCode(CODE.getCode());
        }
    }

    @Test
    void deletingANotificationAlsoDeletesItsUserIdMappings() throws Exception {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        AMConnectionPool.getInstance();
        InAppNotificationDetails details = new InAppNotificationDetails();
        details.setTitle("am.webclient.inapp.gartner.title");
        InAppNotificationUserMappings users = new InAppNotificationUserMappings();
        users.setRoles(Arrays.asList("ADMIN"));
        users.setUserIds(Arrays.asList(1L));
        InAppNotification notification = InAppNotificationService.notifyAPMContinuously(CODE, InAppNotificationTemplate.BASIC, InAppNotificationCategory.GENERAL, details, users);
        String mappings = "select count(*) from AM_INAPP_NOTIFICATION_USER_MAPPING where NOTIFICATIONID=" + notification.getNotificationId();
        assertEquals(1, count(mappings));
        assertTrue(InAppNotificationService.deleteNotificationByID(notification.getNotificationId()));
        assertEquals(0, count(mappings));
    }

    private static int count(String sql) throws Exception {
        try (PreparedStatement ps = AMConnectionPool.getPreparedStatement(sql)) {
            if (sql.contains("?")) {
                ps.setLong(1, CODE.getCode());
            }
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}

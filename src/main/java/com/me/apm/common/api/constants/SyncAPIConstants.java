/*
 * Lists notification-action REST endpoints, each paired with its HTTP method. Update endpoints
 * carry a {0} placeholder for the action id, which getFormattedUrl fills in.
 */
package com.me.apm.common.api.constants;

import java.text.MessageFormat;

public class SyncAPIConstants {

    public enum ApiUrls {
        ACTIONS_DELETE("/api/v3/notifications", "DELETE"),
        SMS_ACTION_CREATE("/api/v3/notifications/sms", "POST"),
        SMS_ACTION_UPDATE("/api/v3/notifications/sms/{0}", "PUT"),
        WEBHOOK_ACTION_CREATE("/api/v3/notifications/webhook", "POST"),
        WEBHOOK_ACTION_UPDATE("/api/v3/notifications/webhook/{0}", "PUT"),
        PROGRAM_ACTION_CREATE("/api/v3/notifications/execute-program", "POST"),
        PROGRAM_ACTION_UPDATE("/api/v3/notifications/execute-program/{0}", "PUT");

        private final String url;
        private final String method;

        ApiUrls(String url, String method) {
            this.url = url;
            this.method = method;
        }

        public String getUrl() {
            return url;
        }

        public String getMethod() {
            return method;
        }

        /**
         * Uses MessageFormat, e.g. SMS_ACTION_UPDATE with "42" gives
         * "/api/v3/notifications/sms/42"; URLs without a placeholder come back unchanged. A
         * numeric argument gets locale grouping, so 12345 becomes "12,345" in an English locale,
         * while a String id is inserted as written.
         */
        public String getFormattedUrl(Object... params) {
            return MessageFormat.format(this.url, params);
        }
    }
}

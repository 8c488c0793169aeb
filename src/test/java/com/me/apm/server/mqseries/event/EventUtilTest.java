package com.me.apm.server.mqseries.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.ibm.mq.pcf.PCFMessage;
import com.me.apm.server.mqseries.util.MQUtil;
import java.time.Duration;
import java.util.HashMap;
import org.junit.jupiter.api.Test;

/** A not-authorized event of the MQ event browser, decoded the way EventManager decodes it. */
class EventUtilTest {

    @Test
    void anOpenOptionAboveTwoToTheTwentiethEndsTheDecoding() {
        PCFMessage event = new PCFMessage(44);
        event.addParameter(1020, 2); // reason qualifier MQRQ_OPEN_NOT_AUTHORIZED
        event.addParameter(1022, 4194304 | 16); // MQOO_BIND_ON_GROUP | MQOO_OUTPUT
        HashMap<String, String> message = new HashMap<String, String>();
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new EventUtil().get2035Details(event, message));
        assertEquals(MQUtil.getOptions(16), message.get("OpenOptions"));
    }
}

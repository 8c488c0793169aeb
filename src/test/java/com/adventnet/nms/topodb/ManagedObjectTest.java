package com.adventnet.nms.topodb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.severity.SeverityInfo;

import java.util.ArrayDeque;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A status poll counts only successive differing results towards the failure threshold. */
class ManagedObjectTest
{
    @Test
    void aPollThatReturnsTheCurrentStatusResetsTheFailureCount()
    {
        SeverityInfo sev = SeverityInfo.getInstance();
        ArrayDeque<Integer> results = new ArrayDeque<>(List.of(sev.getValue("Major"), sev.getClear()));
        ManagedObject mo = new ManagedObject()
        {
            protected int checkStatus() { return results.poll(); }
        };
        mo.setName("polltest");
        mo.setFailureThreshold(3);
        mo.pollStatus(); // one major result: counted, the status stays clear
        assertEquals(1, mo.getFailureCount());
        mo.pollStatus(); // clear again, as the object stands: the failures were not successive
        assertEquals(0, mo.getFailureCount());
        assertEquals(sev.getClear(), mo.getStatus());
    }
}

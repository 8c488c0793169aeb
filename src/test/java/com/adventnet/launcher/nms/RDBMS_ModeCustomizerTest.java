package com.adventnet.launcher.nms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;

class RDBMS_ModeCustomizerTest
{
    // the form's second component is the ROOT DIR field, after its label
    private static JTextField rootDir(RDBMS_ModeCustomizer customizer)
    {
        return (JTextField) ((Container) customizer.getComponent(0)).getComponent(1);
    }

    @Test
    void aRootDirWithASpaceIsLoadedBackWhole()
    {
        RDBMS_ModeCustomizer saved = new RDBMS_ModeCustomizer();
        rootDir(saved).setText("C:\\Program Files\\App");
        RDBMS_ModeCustomizer loaded = new RDBMS_ModeCustomizer();
        loaded.setProperties(saved.getProperties());
        assertEquals("C:\\Program Files\\App", rootDir(loaded).getText());
        assertEquals(saved.getProperties(), loaded.getProperties());
    }
}

package com.adventnet.tools.update.installer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import com.adventnet.tools.update.UpdateManagerUtil;

/**
 * The update manager's console dialogues.
 */
public class UpdateManagerCMD {

    /**
     * Shows the licence page by page and asks the user to accept it; a refusal (or the end of the
     * input) ends the update manager, as nothing may be applied without consent.
     */
    public static void getConsentForLicense(StringBuilder license) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String[] lines = license.toString().split("\n");
        final int pageSize = 20;
        for (int i = 0; i < lines.length; i++) {
            ConsoleOut.println(lines[i]);
            if ((i + 1) % pageSize == 0 && i + 1 < lines.length) {
                ConsoleOut.println("-- Press Enter to continue --"); // No I18N
                if (reader.readLine() == null) {
                    break;
                }
            }
        }
        while (true) {
            ConsoleOut.println("Do you accept the terms of the license agreement? (y/n)"); // No I18N
            String answer = UpdateManagerUtil.getUserConsoleInput(reader);
            if (answer != null && answer.equalsIgnoreCase("y")) {
                UpdateManagerUtil.audit("License terms and conditions accepted by user."); // No I18N
                return;
            }
            if (answer == null || answer.equalsIgnoreCase("n")) {
                UpdateManagerUtil.audit("License terms and conditions declined by user."); // No I18N
                ConsoleOut.println("The license agreement is not accepted. Exiting."); // No I18N
                System.exit(1);
            }
        }
    }
}

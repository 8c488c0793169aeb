/*
 * Copies one child-process stream into the upgrade log line by line on its own thread until the
 * stream ends.
 */
package com.calvodex.appmanager.ppm;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ReaderThread  extends Thread 
{
  BufferedReader processReader;
  String sout;
  FileWriter fww=null;

  ReaderThread(InputStream processStream,FileWriter fw)
  {
     processReader = new BufferedReader(new InputStreamReader(processStream));
	 fww=fw;
  }

  public void run()
  {
    try {
      while ((sout = processReader.readLine()) != null) 
      {
        // Writes through the shared APMSWUpgrade log rather than through fww, which is only
        // stored.
        APMSWUpgrade.writeOutputIntoFile(sout);
      }

    }
    catch ( IOException ioe ) {
        ioe.printStackTrace();
    }

    catch ( Exception exc ) {
        exc.printStackTrace();
    }

    finally {
      try {
        // The reader, and with it the process stream, is closed however the loop ends.
        processReader.close();
      } catch ( Exception exc1 ) {
        exc1.printStackTrace();
      }
    }
  }
}

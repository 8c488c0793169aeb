// Stand-in for the maker's utility library (com.adventnet.utilities): the logs by name, each written to its own file under logs/.
package com.adventnet.utilities.logging;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogFactory {

    private static final Map<String, Log> LOGS = new ConcurrentHashMap<>();

    /** The log of that name; the first request opens logs/fileName for it (left to the console when it cannot be opened). Callers handle InstantiationException as for the maker's factory; this one does not throw it. */
    public static Log getInstance(String name, String fileName) throws InstantiationException {
        return LOGS.computeIfAbsent(name, n -> {
            Logger logger = Logger.getLogger(n);
            try {
                new File("logs").mkdirs();
                FileHandler handler = new FileHandler("logs" + File.separator + fileName, true);
                handler.setFormatter(new SimpleFormatter());
                logger.addHandler(handler);
            } catch (IOException e) {
                logger.warning("Cannot open logs/" + fileName + ": " + e.getMessage());
            }
            return new Log(logger);
        });
    }
}

package com.adventnet.management.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;

/**
 * Sends System.out and System.err to rolling files in the logs directory, as the SYS_OUT and
 * SYS_ERR entries of conf/logging_parameters.conf set them (FileName, LogsDirectory relative to
 * the home, MaxLines, FileCount, UseTimeStamp, MaxLinesCached). HEADER_START heads the first
 * file of a run, HEADER_CONTINUE each file after it.
 */
public class NmsPrintStream extends PrintStream
{
    /**
     * Read each time the writer asks for a header, so a change applies to files started
     * afterwards.
     */
    public static String HEADER_START = "";
    public static String HEADER_CONTINUE = "";

    /**
     * With empty settings the files are stdout or stderr in "logs", with 10000 lines and 10 files.
     */
    private static Properties sysOutProps = new Properties();
    private static Properties sysErrProps = new Properties();
    /**
     * Same rule as LogMgr.rootDir: it must end with a separator.
     */
    private static String rootDir = "";

    private NmsPrintStream(LineStream lines)
    {
        // With autoflush, println and every newline flush the stream.
        super(lines, true);
    }

    public static void setSysOutProps(Properties props)
    {
        sysOutProps = props;
    }

    public static void setSysErrProps(Properties props)
    {
        sysErrProps = props;
    }

    /**
     * Sends System.out and System.err to their files in the logs directory under rootDir.
     */
    public static void setErrAndOut(String rootDir) throws IOException
    {
        NmsPrintStream.rootDir = rootDir == null ? "" : rootDir;
        setOut(null);
        setErr(null);
    }

    /** Sets System.out to ps, or, when ps is null, to a new stream from the SYS_OUT settings. */
    public static void setOut(PrintStream ps)
    {
        PrintStream old = System.out;
        // The new stream is installed before the old one closes, so System.out never points at a
        // closed stream.
        System.setOut(ps != null ? ps : create(sysOutProps, "stdout"));
        closeOld(old);
    }

    /** Sets System.err to ps, or, when ps is null, to a new stream from the SYS_ERR settings. */
    public static void setErr(PrintStream ps)
    {
        PrintStream old = System.err;
        System.setErr(ps != null ? ps : create(sysErrProps, "stderr"));
        closeOld(old);
    }

    private static void closeOld(PrintStream old)
    {
        // Streams made elsewhere, such as the console streams kept in SystemUtil, are never closed
        // here.
        if (old instanceof NmsPrintStream)
        {
            old.close();
        }
    }

    private static NmsPrintStream create(Properties props, String defaultName)
    {
        String dir = props.getProperty("LogsDirectory", "logs");
        if (!new File(dir).isAbsolute())
        {
            dir = rootDir + dir;
        }
        // A missing FileName falls back to "stdout" or "stderr".
        LogFileWriter writer = new LogFileWriter(dir, props.getProperty("FileName", defaultName),
                getInt(props, "MaxLines", 10000), getInt(props, "FileCount", 10),
                Boolean.parseBoolean(props.getProperty("UseTimeStamp", "true")), getInt(props, "MaxLinesCached", 0))
        {
            @Override
            protected String getHeader(boolean first)
            {
                return first ? HEADER_START : HEADER_CONTINUE;
            }
        };
        return new NmsPrintStream(new LineStream(writer));
    }

    /**
     * A value that isn't a number falls back to the default: MaxLines "abc" gives 10000.
     */
    private static int getInt(Properties props, String key, int defaultValue)
    {
        try
        {
            return Integer.parseInt(props.getProperty(key, String.valueOf(defaultValue)).trim());
        }
        catch (NumberFormatException nfe)
        {
            return defaultValue;
        }
    }

    /** Gathers the bytes printed into lines and hands each whole line to the writer. */
    private static class LineStream extends OutputStream
    {
        private final LogFileWriter writer;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        LineStream(LogFileWriter writer)
        {
            this.writer = writer;
        }

        @Override
        public synchronized void write(int b)
        {
            // Bytes are buffered until '\n'. The writer gets one call per line, without the line
            // break.
            if (b == '\n')
            {
                // The whole line is decoded at once, so a multi-byte character split across write
                // calls comes out whole.
                String text = line.toString();
                line.reset();
                // A Windows line end "a\r\n" logs as "a". The null name means lines carry no user
                // label.
                writer.log(null, text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
            }
            else
            {
                line.write(b);
            }
        }

        @Override
        public synchronized void flush()
        {
            // A partial line stays buffered until its newline or close.
            writer.flush();
        }

        @Override
        public synchronized void close()
        {
            // On close, an unfinished last line is written instead of lost.
            if (line.size() > 0)
            {
                write('\n');
            }
            writer.close();
        }
    }
}

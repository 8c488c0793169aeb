package com.adventnet.management.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Writes log lines to a text file (directory/fileName.txt). When the file holds maxLines lines
 * it is moved to fileName1.txt, fileName1.txt to fileName2.txt and so on, keeping fileCount
 * files in all. Lines may be held in memory until cacheLines of them have come.
 */
public class LogFileWriter extends LogBaseWriter
{
    private final File directory;
    private final String fileName;
    private int maxLines;
    private int fileCount;
    private boolean useTimeStamp;
    private int cacheLines;

    /**
     * Formatted lines not yet written. When cacheLines is 1 or less, every line is written at
     * once.
     */
    private final ArrayList<String> cache = new ArrayList<String>();
    private PrintWriter out = null;
    private int linesInFile = 0;
    /**
     * This is true only for the first file this writer opens, and it is passed to getHeader.
     */
    private boolean firstFile = true;
    /**
     * SimpleDateFormat is not thread-safe. It is used only inside the synchronized log method.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS");

    public LogFileWriter(String directory, String fileName, int maxLines, int fileCount, boolean useTimeStamp, int cacheLines)
    {
        this.directory = new File(directory);
        this.fileName = fileName;
        this.maxLines = maxLines;
        this.fileCount = fileCount;
        this.useTimeStamp = useTimeStamp;
        this.cacheLines = cacheLines;
    }

    public synchronized void setMaxLinesInFile(int maxLines)
    {
        this.maxLines = maxLines;
    }

    public synchronized void setMaxFileCount(int fileCount)
    {
        this.fileCount = fileCount;
    }

    public synchronized void useTimeStamp(boolean useTimeStamp)
    {
        this.useTimeStamp = useTimeStamp;
    }

    public synchronized void setCacheLineSize(int cacheLines)
    {
        this.cacheLines = cacheLines;
        // Lowering the size to no more than the lines already held writes them now.
        if (cache.size() >= cacheLines)
        {
            flush();
        }
    }

    /**
     * The text written at the top of each new file: first tells whether it is the first file of
     * this run. Null writes nothing.
     */
    protected String getHeader(boolean first)
    {
        return null;
    }

    @Override
    public synchronized void log(String userName, String message)
    {
        StringBuilder line = new StringBuilder();
        if (useTimeStamp)
        {
            // With both parts on, a line reads "[time]|[user]|message"; for example, with
            // timestamps off it reads "[CONFIGERR]|message".
            line.append('[').append(timeFormat.format(new Date())).append("]|");
        }
        if (userName != null)
        {
            line.append('[').append(userName).append("]|");
        }
        line.append(message);
        cache.add(line.toString());
        if (cache.size() >= cacheLines)
        {
            flush();
        }
    }

    @Override
    public synchronized void flush()
    {
        try
        {
            // An IOException stops the loop, but the cache is still cleared, so lines not yet
            // written are dropped, not retried.
            for (String line : cache)
            {
                writeLine(line);
            }
        }
        catch (IOException ioe)
        {
            System.err.println("LogFileWriter: cannot write " + getFile(0) + " : " + ioe);
        }
        cache.clear();
        if (out != null)
        {
            out.flush();
        }
    }

    @Override
    public synchronized void close()
    {
        flush();
        if (out != null)
        {
            out.close();
            out = null;
        }
    }

    private void writeLine(String line) throws IOException
    {
        // The file is opened on the first write. The size check runs before writing, so one
        // multi-line message can push a file past maxLines: 99 lines plus a 3-line message gives
        // 102. A maxLines of 0 or less never rolls.
        if (out == null)
        {
            open();
        }
        else if (maxLines > 0 && linesInFile >= maxLines)
        {
            out.close();
            out = null;
            roll();
            open();
        }
        // The -1 limit keeps trailing empty parts, and each part is counted: "a\nb\n" prints 3
        // lines.
        String[] lines = line.split("\r?\n", -1);
        for (String l : lines)
        {
            out.println(l);
        }
        linesInFile += lines.length;
    }

    private void open() throws IOException
    {
        // The result of mkdirs is ignored. A directory that can't be made fails when the
        // FileWriter opens.
        directory.mkdirs();
        File file = getFile(0);
        linesInFile = 0;
        // Lines already in the file are counted, so a file appended to across runs still rolls at
        // maxLines.
        if (file.isFile())
        {
            try (BufferedReader in = new BufferedReader(new FileReader(file)))
            {
                while (in.readLine() != null)
                {
                    linesInFile++;
                }
            }
        }
        out = new PrintWriter(new FileWriter(file, true));
        String header = getHeader(firstFile);
        firstFile = false;
        if (header != null && header.length() > 0)
        {
            String[] lines = header.split("\r?\n", -1);
            for (String l : lines)
            {
                out.println(l);
            }
            // Header lines count toward maxLines.
            linesInFile += lines.length;
        }
    }

    private void roll()
    {
        // With one file or none kept, the full file is deleted and a fresh one started.
        if (fileCount <= 1)
        {
            getFile(0).delete();
            return;
        }
        // With fileCount 3, fileName2.txt is deleted, then 1 is renamed to 2 and the current file
        // to 1. Going oldest first means no rename lands on a file that still exists. The results
        // of delete and renameTo are ignored.
        getFile(fileCount - 1).delete();
        for (int i = fileCount - 2; i >= 0; i--)
        {
            File from = getFile(i);
            if (from.exists())
            {
                from.renameTo(getFile(i + 1));
            }
        }
    }

    private File getFile(int index)
    {
        // Index 0 has no number, so "app" gives app.txt, app1.txt, app2.txt.
        return new File(directory, fileName + (index == 0 ? "" : String.valueOf(index)) + ".txt");
    }
}

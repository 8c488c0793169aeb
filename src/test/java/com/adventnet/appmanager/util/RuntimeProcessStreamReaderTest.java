package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A script's output read by the reader thread in its default mode, both streams, as the file/directory monitor runs its command. */
class RuntimeProcessStreamReaderTest
{
    @Test
    void aChildThatFillsItsErrorPipeFinishesWithBothStreamsRead() throws Exception
    {
        // 200,000 bytes on stderr, more than a pipe holds, before anything on stdout
        Process child = new ProcessBuilder("sh", "-c", "head -c 200000 /dev/zero | tr '\\0' e | fold -w 100 >&2; echo done").start();
        RuntimeProcessStreamReader reader = new RuntimeProcessStreamReader("localhost", "fill-stderr", child, 60);
        reader.start();
        reader.join(10000);
        try
        {
            assertTrue(reader.finished);
            assertEquals("done\n", reader.outputBuff.toString());
            assertEquals(200000, reader.errorBuff.length());
        }
        finally
        {
            child.destroy();
            reader.intr();
        }
    }
}

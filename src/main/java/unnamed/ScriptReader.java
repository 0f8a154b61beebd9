/*
 * Reads a numbered script resource one line at a time. readNextLine collects bytes up to a
 * carriage return, decodes them as UTF-8, trims the text, and splits it into command and args.
 * Callers loop while readNextLine returns true and then call closeStreams.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ScriptReader
{

   
    private InputStream input;
    private ByteArrayOutputStream buffer;
  
    public String command;
   
    public String[] args;
    
    private int lastByte;
    public String line;

   
    public ScriptReader(int i)
    {
        // Script number 3 maps to /res/film/script3.txt.
        input = getClass().getResourceAsStream((new StringBuffer()).append("/res/film/script").append(i).append(".txt").toString());
        buffer = new ByteArrayOutputStream();
    }

   
    public final boolean hasMore()
    {
        // lastByte becomes -1 only when a read reaches the end of the stream.
        if(lastByte == -1)
        {
            return false;
        } else
        {
            return true;
        }
    }

    public final boolean readNextLine()
        throws IOException
    {
        // Stops at CR (0x0d). A following LF stays in the stream and is removed by trim on the
        // next line.
        for(; (lastByte = input.read()) != -1 && lastByte != 0x0d; buffer.write(lastByte));
        byte buffer2[] = buffer.toByteArray();
        buffer.reset();
        line = new String(buffer2, "UTF-8");
        line = line.trim();
        // A blank line or "end" returns false without parsing, so command and args keep their
        // previous values.
        if(!line.equals("") && !line.equals("end"))
        {
            GameManager.printMessage(line);
            parseLine();
            return true;
        } else
        {
            return false;
        }
    }

    
    public final void closeStreams()
    {
        try
        {
            input.close();
            buffer.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }


    private final void parseLine()
    {
        String parts[];
        // For "hero:1,2" the command is "hero" and args is {"1","2"}. A line with no colon sets
        // args to null.
        if((parts = UiUtil.split(line, ":")).length < 2)
        {
            command = parts[0];
            args = null;
            return;
        } else
        {
            command = parts[0];
            args = UiUtil.split(parts[1], ",");
            return;
        }
    }
}

/*
 * List of Bitrate options that saves itself under one storage key as a parenthesised text record
 * and can rebuild entries from that record.
 */
package co.quarevio.hometv.utilities;

import java.util.ArrayList;
import java.util.Iterator;

public class BitrateList extends ArrayList<Bitrate>
{
    private static final String STORAGE_KEY = "bitrates-record";

    private String serialize(Character delimiter)
    {
        // Produces e.g. ((300,Kpbs,Poor),(800,Kpbs,High)); values must hold no commas or
        // parentheses, or reading them back splits wrongly.
        StringBuilder sb = new StringBuilder("(");
        for(Iterator<Bitrate> i = iterator(); i.hasNext(); )
        {
            Bitrate b = i.next();
            sb.append('(').append(b.value).append(delimiter).append(b.unit).append(delimiter).append(b.qualityLevel.name()).append(')');
            if(i.hasNext())
            {
                sb.append(delimiter);
            }
        }
        sb.append(')');
        return sb.toString();
    }

    public void dumpToStorage(KeyValueStorage storage)
    {
        String dump = serialize(',');
        storage.storeString(STORAGE_KEY, dump);
    }

    public boolean getFromStorage(KeyValueStorage storage)
    {
        boolean isAvailable = false;
        String dump = storage.readString(STORAGE_KEY, null);
        if(dump != null)
        {
            // Stripping the outer pair and splitting on ")(" or "),(" turns
            // "(300,Kpbs,Poor),(800,Kpbs,High)" into "(300,Kpbs,Poor" and "800,Kpbs,High)"; an
            // empty list's "()" yields one empty string, which is skipped below.
            String[] records = dump.substring(1, dump.length() - 1).split("\\),?\\(");
            for(String s : records)
            {
                if(s.isEmpty())
                {
                    continue;
                }
                String[] fields = s.replaceAll("\\(|\\)", "").split(",");
                // Entries are appended to whatever the list already holds, and the quality name
                // goes back through Quality.fromString.
                add(new Bitrate(Integer.parseInt(fields[0]), fields[1], fields[2]));
            }
            isAvailable = true;
        }
        return isAvailable;
    }
}

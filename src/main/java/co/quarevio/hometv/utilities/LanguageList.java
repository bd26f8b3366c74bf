/*
 * List of Language entries that saves itself under one storage key as a parenthesised text record,
 * reloads entries from it and finds an entry by language code.
 */
package co.quarevio.hometv.utilities;

import java.util.ArrayList;
import java.util.Iterator;

public class LanguageList extends ArrayList<Language>
{
    private static final String STORAGE_KEY = "languages-record";

    private String serialize(Character delimiter)
    {
        // Produces e.g. ((en,URL),(de,URL)); codes and URLs must contain no commas or parentheses,
        // because reading back splits on them.
        StringBuilder sb = new StringBuilder("(");
        for(Iterator<Language> i = iterator(); i.hasNext(); )
        {
            Language b = i.next();
            sb.append('(').append(b.languageCode).append(delimiter).append(b.flagUrl).append(')');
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
            // Splitting the inner text on ")(" or "),(" leaves one chunk per record, and stray
            // parentheses are removed below; "()" from an empty list gives a single empty chunk
            // that is skipped.
            String[] records = dump.substring(1, dump.length() - 1).split("\\),?\\(");
            for(String s : records)
            {
                if(s.isEmpty())
                    continue;
                String[] fields = s.replaceAll("\\(|\\)", "").split(",");
                add(new Language(fields[0], fields[1]));
            }
            // True whenever the key exists, even if it held no records; loaded entries are added
            // to the current contents.
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Returns the first entry whose code equals the argument exactly, or null for a null or
     * unknown code.
     */
    public Language getByCode(String languageCode)
    {
        if(languageCode != null)
        {
            for(Language language : this)
            {
                if(languageCode.equals(language.languageCode))
                    return language;
            }
        }
        return null;
    }
}

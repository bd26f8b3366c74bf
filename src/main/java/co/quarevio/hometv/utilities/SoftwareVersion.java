package co.quarevio.hometv.utilities;

public class SoftwareVersion
{

    private Integer major;
    private Integer minor;
    private Integer build;
    private Integer revision;
    private String suffix;
    private String origVer;

    /**
     * Unboxes the stored Integer, so asking for a part the version string lacks, such as
     * getRevision() on "1.2", throws NullPointerException.
     */
    int getRevision()
    {
        return revision;
    }

    ;

    int getBuild()
    {
        return build;
    }

    ;

    int getMinor()
    {
        return minor;
    }

    ;

    int getMajor()
    {
        return major;
    }

    ;

    SoftwareVersion(String ver)
    {
        origVer = ver;
        String[] parts = ver.split("-");
        String[] tokens = parts[0].split("\\.");

        // A suffix is kept only when there is exactly one hyphen; "1.2-rc-1" splits into three
        // parts and leaves the suffix null.
        if(parts.length == 2)
        {
            suffix = parts[1];
        }

        // Dot-separated tokens beyond the fourth are ignored, and a non-numeric token makes
        // Integer.valueOf throw NumberFormatException.
        for(int i = 0; i < tokens.length; i++)
        {
            String numStr = tokens[i];
            switch(i)
            {
                case 0://major
                    major = Integer.valueOf(numStr);
                    break;
                case 1://minor
                    minor = Integer.valueOf(numStr);
                    break;
                case 2://build
                    build = Integer.valueOf(numStr);
                    break;
                case 3://revision
                    revision = Integer.valueOf(numStr);
                    break;
            }
        }
    }

    public String dumpToString()
    {
        // Lists only the parts that were parsed, so "1.2-rc" gives "[major = 1, minor = 2, suffix
        // = rc]".
        String versionStr = "[major = " + major;
        if(minor != null)
        {
            versionStr = versionStr + ", minor = " + minor;
        }

        if(build != null)
        {
            versionStr = versionStr + ", build = " + build;
        }

        if(revision != null)
        {
            versionStr = versionStr + ", revision = " + revision;
        }

        if(suffix != null)
        {
            versionStr = versionStr + ", suffix = " + suffix;
        }

        return versionStr + "]";
    }

    @Override
    public String toString()
    {
        return origVer;
    }
}

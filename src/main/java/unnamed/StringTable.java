/*
 * Static access to localized strings and a few settings for the whole process: the bundle, which
 * setBundle must set before any lookup, the applet used to open URLs, and the bell switch. The
 * lookups pass ids to the bundle, and the URL openers go through openUrlInTarget.
 */
package unnamed;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.text.ParseException;

public abstract class StringTable
{
    public static LocalizedBase getBundle()
    { return bundle; }

    public static String getString(int id)
    { return bundle.getString(id); }

    public static String getFormattedArray(int id, Object[] values)
    { return bundle.formatArray(id, values); }

    public static String getFormattedNumber(int id, double number)
    { return bundle.formatValue(id, new Double(number)); }

    public static String getFormattedValue(int id, Object value)
    { return bundle.formatValue(id, value); }

    public static void setBundle(LocalizedBase resources)
    { StringTable.bundle = resources; }

    //
    // Applet related stuff.  If applet is null, then we're standalone and
    // URLs can't be opened here.
    //
    public static final boolean openUrlInFrame(String url, String frame)
    { return openUrlInTarget(url, true, frame); }
    public static final boolean openUrl(String url, boolean relative)
    { return openUrlInTarget(url, relative, "_blank"); }
    public static boolean openUrlInTarget(String url, boolean relative,
        String frame)
    {
        // Without an applet no URL can be shown, and the result is false.
        if (applet == null)
            return false;

        try
        {
            // Relative URLs are resolved against the applet's document base.
            if (relative)
            {
                applet.getAppletContext().showDocument(
                    new URL(applet.getDocumentBase(), url), frame);
            }
            else
                applet.getAppletContext().showDocument(new URL(url), frame);
            return true;
        }
        catch (MalformedURLException e)
        { return false; }
    }

    public static final Applet getApplet()
    { return applet; }

    public static final boolean isStandalone()
    { return applet == null; }

    /**
    * Formats a time duration given in seconds.
    */
    public static String formatDuration(int seconds)
    {
        // Splits seconds into hours, minutes and seconds: 3725 gives 1, 2 and 5.
        return bundle.formatArray(-24406068,
            new Object[] { new Integer(seconds/3600),
            new Integer((seconds/60)%60),
            new Integer(seconds%60) });
    }

    // Returns seconds of time.  An exception is thrown if the format is
    // invalid.
    public static int parseDuration(String str) throws ParseException
    {
        // Tries the three-field pattern first, then a two-field one read as minutes and seconds,
        // so 1 and 2 give 62. A failure of the second pattern is thrown to the caller.
        try
        {
            Object[] parsed = new MessageFormat(bundle.getString(-24406067))
                .parse(str);
            return ((Number)parsed[0]).intValue()*3600 +
                ((Number)parsed[1]).intValue()*60 +
                ((Number)parsed[2]).intValue();
        }
        catch (ParseException e)
        {
            Object[] parsed = new MessageFormat(bundle.getString(-24406066))
                .parse(str);
            return ((Number)parsed[0]).intValue()*60 +
                ((Number)parsed[1]).intValue();
        }
    }

    public static void playBell()
    {
        if (!soundEnabled)
            return;
        try
        {
            // The clip loads on first use. After a NullPointerException it stays null, so this
            // ring is skipped and the next call tries again.
            if (bellClip == null)
            {
                bellClip = new SoundClip("/org/igoweb/util/sounds/bell.au");
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
            return;
        }

        bellClip.play();
    }

    public static void setSoundEnabled(boolean soundEnabled)
    { StringTable.soundEnabled = soundEnabled; }

    public static boolean isSoundEnabled()
    { return soundEnabled; }

    private static SoundClip bellClip;
    private static boolean soundEnabled = true;

    private static LocalizedBase bundle;
    private static Applet applet = null;
}

/*
 * Static front end that gates one lazily created LogUploader behind an enabled flag. start turns
 * the flag on after starting the uploader, writeLog and collectInfo pass work on only while it is
 * on, and stop turns it off and has the uploader write what is left. formatDateSuffix picks the
 * date patterns that name log files and folders.
 */
package com.wh2007.base.log;

import com.wh2007.open.utils.LoggerUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WHLog extends LoggerUtil {
    /**
     * volatile lets the double-checked creation in getLogger hand other threads a fully built
     * instance.
     */
    private static volatile LogUploader logger;
    /**
     * Read and written only through the synchronized accessors, which share the class lock.
     */
    private static boolean enabled;

    private static LogUploader getLogger()
    {
        if (logger == null)
        {
            synchronized (LogUploader.class)
            {
                if (logger == null)
                {
                    logger = new LogUploader();
                }
            }
        }

        return logger;
    }

    private static synchronized boolean isEnabled()
    {
        return enabled;
    }

    private static synchronized void setEnabled(boolean enabled)
    {
        WHLog.enabled = enabled;
    }

    public static void collectInfo(String loginAccount, String host)
    {
        if (!isEnabled())
        {
            return;
        }

        getLogger().setLoginInfo(loginAccount, host);
    }

    /**
     * Level 3 passes the writeLog filter; type 103 takes the default pattern in formatDateSuffix,
     * giving one file per day for each tag.
     */
    public static void logic(String tag, String msg)
    {
        writeLog(3, 103, tag, msg);
    }

    public static void start()
    {
        start("");
    }

    public static void stop()
    {
        if (!isEnabled())
        {
            return;
        }

        setEnabled(false);
        getLogger().stop();
    }

    /**
     * Not gated by the enabled flag, unlike collectInfo and writeLog.
     */
    public static void uploadLog(String host)
    {
        getLogger().setHost(host);
    }

    public static void writeLog(int level, int type, String tag, String msg)
    {
        try
        {
            if (!isEnabled())
            {
                return;
            }

            // Levels 2 and below are dropped; 3 and above are queued.
            if (level <= 2)
            {
                return;
            }

            getLogger().enqueueLog(level, type, tag, msg);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void start(String host)
    {
        if (isEnabled())
        {
            return;
        }

        // The flag is set only after the uploader has started, so writeLog drops entries until
        // then.
        getLogger().start(host);
        setEnabled(true);
    }

    public static void uploadLog()
    {
        getLogger().triggerUpload();
    }

    public static void collectInfo()
    {
        if (!isEnabled())
        {
            return;
        }

        getLogger().triggerCollect();
    }

    /**
     * 101 gives yyyy, 102 gives yyyy_MM (the monthly folder in getLogDir), 104 gives yyyy_MMdd_HH,
     * and any other type gives yyyy_MM_dd.
     */
    static String formatDateSuffix(int type)
    {
        SimpleDateFormat sdf;
        switch (type)
        {
            case 102:
                sdf = new SimpleDateFormat("yyyy_MM", Locale.CHINA);
                break;

            case 101:
                sdf = new SimpleDateFormat("yyyy", Locale.CHINA);
                break;

            case 104:
                sdf = new SimpleDateFormat("yyyy_MMdd_HH", Locale.CHINA);
                break;

            default:
                sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.CHINA);
                break;
        }

        Date now = new Date();
        return sdf.format(now);
    }
}

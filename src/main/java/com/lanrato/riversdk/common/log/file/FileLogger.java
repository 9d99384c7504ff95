/*
 * Appends log lines to a dated file on one dedicated background thread that runs a small handler
 * and looper pair. startLogging submits a task that prepares the thread's LogLooper (creating
 * today's file with a header), builds the shared LogHandler, sets ready, moves messages parked in
 * pendingMessages into the queue and then stays in loop() for good. Callers enqueue pooled
 * LogMessage objects through writeLog or post; loop takes them one at a time, runs a callback or
 * formats and appends a line, and recycles the message. The writer and the cached date text are
 * released by delayed tasks on the main thread, and a failed write is queued again once, ahead of
 * the rest.
 */
package com.lanrato.riversdk.common.log.file;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileLogger {

    /**
     * Source for the cache directory and the header's version info; null until init, startLogging
     * or resumeLogging sets it, and getLogDir stays empty until then.
     */
    private static Context appContext;
    /**
     * Set on the log thread inside startLogging, or by the getHandler fallback, and read by
     * callers on other threads, hence volatile.
     */
    private static volatile LogHandler handler;
    /**
     * Flips to true only after handler exists; until then writeLog parks messages in
     * pendingMessages.
     */
    private static volatile boolean ready;

    private static final Object lock = new Object(  );
    private static final String LOG_DIR = "log";
    /**
     * Cached absolute cache path with a trailing separator; stays empty until appContext is known.
     */
    private static String logDir = "";

    /**
     * Holds messages and callbacks made before the handler exists; both the log thread and
     * writeLog drain it into the handler's queue.
     */
    private static final ConcurrentLinkedQueue<LogMessage> pendingMessages = new ConcurrentLinkedQueue<>();

    /**
     * A single thread, so all file work runs on it in order; the first startLogging task stays
     * inside loop(), so any later task submitted here waits behind it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor( new ThreadFactory() {
        @Override
        public Thread newThread( Runnable r ) {
            return new Thread( r, "RiverSDKLogThread" );
        }
    } );

    /**
     * FileLogger初始化
     */
    public static void init( Context context ) {
        // Only stores the context; it starts no thread.
        appContext = context.getApplicationContext();
    }

    /**
     * 开始打印日志
     */
    public static void startLogging( Context context ) {
        appContext = context.getApplicationContext();
        executor.execute( new Runnable() {
            @Override
            public void run() {
                // Must come first: it binds a LogLooper to this thread, which the no-argument
                // LogHandler constructor reads.
                LogLooper.prepare();
                handler = new LogHandler();
                ready = true;
                // Parked messages go in before loop starts so they are written ahead of newer
                // ones; writeLog on another thread may drain the same queue at the same time, and
                // poll hands each message to only one of them.
                while ( !pendingMessages.isEmpty() ) {
                    LogMessage msg = pendingMessages.poll();
                    handler.sendMessage( msg );
                }
                // Blocks this thread for the rest of its life, taking messages from the queue.
                LogLooper.loop();
            }
        } );
    }

    /**
     * 恢复打印日志
     */
    public static void resumeLogging( Context context ) {
        // The looper is taken from the handler, so this works from any thread once the log thread
        // has built its handler.
        final LogHandler logHandler = handler;
        // Acts only once the log thread has a handler and its queue was quit, which openWriter
        // does when the file cannot be opened; messages dropped while quit are not restored.
        if ( context != null && logHandler != null && logHandler.looper.isQuit() ) {
            appContext = context.getApplicationContext();
            logHandler.looper.resume();
        }
    }

    /**
     * 向消息队列中添加消息
     */
    public static void writeLog( int level, String tag, String msg ) {
        // Before the thread is ready every call submits another startLogging task and parks the
        // line; once ready, parked lines are sent first so they keep their place before this one.
        if ( !ready ) {
            startLogging( appContext );
            LogMessage logMessage = new LogMessage();
            logMessage.level = level;
            logMessage.tag = tag;
            logMessage.msg = msg;
            pendingMessages.offer( logMessage );
        } else {
            while ( !pendingMessages.isEmpty() ) {
                handler.sendMessage( pendingMessages.poll() );
            }
            getHandler().sendMessage( level, tag, msg );
        }
    }

    /**
     * Before the handler exists a non-null callback is parked and true is returned; it runs on the
     * log thread once the parked messages are drained into the queue.
     */
    public static boolean post( Runnable callback ) {
        if ( handler == null ) {
            if ( callback == null ) {
                return false;
            }
            LogMessage logMessage = LogMessage.obtain();
            logMessage.callback = callback;
            pendingMessages.offer( logMessage );
            return true;
        }
        return getHandler().postCallback( callback );
    }

    /**
     * Double-checked creation on the volatile field; the fallback takes mainLogLooper(), which
     * reads a ThreadLocal and so gives the LogLooper prepared on the calling thread.
     */
    private static LogHandler getHandler() {
        if ( handler == null ) {
            synchronized ( lock ) {
                if ( handler == null ) {
                    handler = new LogHandler( LogLooper.mainLogLooper() );
                }
            }
        }
        return handler;
    }

    /**
     * 获取日志存储路径
     */
    public static String getLogDir() {
        // Resolved once appContext is set; writeMessage skips every line while this is empty.
        if ( StringUtils.isEmpty( logDir ) && appContext != null ) {
            logDir = FileUtil.getCacheDirectory( appContext, LOG_DIR ).getAbsolutePath() + File.separator;
        }
        return logDir;
    }

    /**
     * Runs the log thread's message loop and owns the file side: today's file name, the time
     * stamps and one BufferedWriter are static and shared, with the writer and stamps cleared by
     * tasks on the main thread.
     */
    public static class LogLooper {

        private static final String TAG = "LogLooper";
        /**
         * deleteExpired removes files dated this many days or more before today: a file three days
         * old is deleted, one two days old is kept.
         */
        private static final int RETAIN_DAYS = 3;
        public static final String LOG_SUFFIX = ".log";
        private static final String FILE_PREFIX = "RiverLog";

        private static SimpleDateFormat dateFormat;
        private static String dateTimeText;
        private static String logFilePath;
        private static Date currentDate;
        private static String dateStamp;
        private static String timeStamp;
        private static StringBuilder lineBuilder;

        /**
         * One LogLooper per thread; prepare sets it, and mainLogLooper and loop read it for the
         * current thread.
         */
        static final ThreadLocal<LogLooper> looperHolder = new ThreadLocal<>();

        /**
         * 延迟写入文件时间
         */
        private static int flushDelay = 10;
        /**
         * Posts to the main thread, so closeWriter and clearStamps run there while writes happen
         * on the log thread.
         */
        private static Handler mainHandler = new Handler( Looper.getMainLooper() );

        final MessageQueue messageQueue;

        private static BufferedWriter writer = null;

        /**
         * Result of the file creation in prepare; while false, openWriter tries to create the file
         * again before opening it.
         */
        private static boolean fileReady = false;

        public static void prepare() {
            // A second call on the same thread only logs and returns, keeping the existing looper
            // and queue.
            if ( looperHolder.get() != null ) {
                Log.e( TAG, "Only one LogLooper may be created per log thread" );
                return;
            }
            looperHolder.set( new LogLooper() );

            String path = FileLogger.getLogDir() + FILE_PREFIX + "_" + getDateStamp() + LOG_SUFFIX;
            // createLogFile writes the header through openWriter while fileReady is still false,
            // so that inner openWriter runs createLogFile again, which finds the file already
            // there.
            fileReady = createLogFile( path, getDateStamp() );
            if ( !fileReady ) {
                Log.e( LogHelper.LOG_TAG, LogHelper.class.getSimpleName() + " create "+
                        path + " failed!" );
            }
        }

        private LogLooper() {
            messageQueue = new MessageQueue();
        }

        public static LogLooper mainLogLooper() {
            return looperHolder.get();
        }

        public static void loop() {
            final LogLooper me = mainLogLooper();
            if ( me == null ) {
                Log.e( TAG, "No Looper; LogLooper.prepare() wasn't called on this thread." );
                return;
            }
            final MessageQueue queue = me.messageQueue;
            // Never leaves this loop; next() blocks while both queues are empty, and each message
            // is handled before the next one is taken.
            while ( true ) {
                LogMessage msg = queue.next();
                // Messages from post carry only a callback, which runs on this thread instead of
                // being written.
                if ( msg.callback != null ) {
                    msg.callback.run();
                } else {
                    writeMessage( msg );
                }
                // Recycling returns the message to the pool. A failed first write has already
                // queued a copy from obtain(msg), so this recycle does not lose that data.
                msg.recycle();
            }
        }

        private static void writeMessage( final LogMessage msg ) {
            // Skipped entirely while no log directory is known.
            if ( !StringUtils.isEmpty( getLogDir() ) ) {
                // One builder is reused for every line and cleared before each use; only loop on
                // the log thread reaches it.
                if ( lineBuilder == null ) {
                    lineBuilder = new StringBuilder( 256 );
                } else {
                    lineBuilder.delete( 0, lineBuilder.length() );
                }
                // Lines look like "HH:mm:ss D/tag:text" plus the line separator; the time stamp
                // already ends with a space and the level character is LOGLEVEL[level - 1].
                lineBuilder.append( getTimeStamp() );
                lineBuilder.append( LogHelper.LOGLEVEL[msg.level - 1] );
                lineBuilder.append( "/" );
                lineBuilder.append( msg.tag );
                lineBuilder.append( ":" );
                lineBuilder.append( msg.msg );
                lineBuilder.append( LogHelper.LINE_SEPARATOR );
                final String path = getLogFilePath();
                final String line = lineBuilder.toString();
                writeToFile( msg, path, line );
            }
        }

        private static String getLogFilePath() {
            // Built once and then kept, since clearStamps does not reset it, so later lines keep
            // going to this same file name.
            if ( StringUtils.isEmpty( logFilePath ) ) {
                StringBuilder sb = new StringBuilder( FileLogger.getLogDir() );
                sb.append( FILE_PREFIX )
                        .append( "_" )
                        .append( getDateStamp() )
                        .append( LOG_SUFFIX );
                logFilePath = sb.toString();
            }
            return logFilePath;
        }

        private static String getDateStamp() {
            String stamp = dateStamp;
            if ( StringUtils.isEmpty( stamp ) ) {
                // The first ten characters of the formatted text are the yyyy_MM_dd part.
                stamp = getDateTime().substring( 0, 10 );
                dateStamp = stamp;
            }
            return stamp;
        }

        private static String getTimeStamp() {
            String stamp = timeStamp;
            if ( StringUtils.isEmpty( stamp ) ) {
                // Text from index 11 is "HH:mm:ss " with its trailing space; the first computation
                // schedules clearStamps one second later, so lines within that second reuse one
                // stamp.
                stamp = getDateTime().substring( 11 );
                timeStamp = stamp;
                mainHandler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        clearStamps();
                    }
                }, 1000 );
            }
            return stamp;
        }

        /**
         * 删除时间缓存
         */
        private static void clearStamps() {
            // Runs on the main thread; the next call to a stamp getter builds a fresh Date and
            // formats it again.
            dateTimeText = null;
            currentDate = null;
            dateStamp = null;
            timeStamp = null;
        }

        private static SimpleDateFormat getDateFormat() {
            if ( dateFormat == null ) {
                // The trailing space in the pattern is what separates the time from the level
                // character in each line.
                dateFormat = new SimpleDateFormat( "yyyy_MM_dd HH:mm:ss ", Locale.getDefault() );
            }
            return dateFormat;
        }

        private static String getDateTime() {
            String text = dateTimeText;
            if ( StringUtils.isEmpty( text ) ) {
                text = getDateFormat().format( getCurrentDate() );
                dateTimeText = text;
            }
            return text;
        }

        private static Date getCurrentDate() {
            Date date = currentDate;
            if ( date == null ) {
                date = new Date();
                currentDate = date;
            }
            return date;
        }

        private static void writeToFile( final LogMessage msg, String logFilePath, String logLine ) {
            BufferedWriter bufferedWriter = null;
            try {
                // Reuses the open writer when there is one; a null writer from openWriter means
                // the line is dropped without an exception.
                bufferedWriter = openWriter( logFilePath );
                if ( bufferedWriter != null ) {
                    bufferedWriter.write( logLine );
                }
            } catch ( IOException e ) {
                Log.e( TAG, "write to file failed!!!" + "msg=" + e.toString() );
                Log.d( TAG, "write to file failed!!!" + "content=" + logLine );
                Log.d( TAG, "start recover enqueue msg!!!!" );
                // Header writes pass null and are not retried; a line already marked retried is
                // dropped after this second failure.
                if ( msg != null && !msg.retried ) {
                    final LogLooper me = LogLooper.mainLogLooper();
                    if ( me == null ) {
                        Log.e( TAG, "No Looper; LogLooper.prepare() wasn't called on this thread." );
                    } else {
                        final MessageQueue queue = me.messageQueue;
                        // The failed line goes ahead of everything else, so order is kept when it
                        // is retried next. A line is retried only once.
                        LogMessage retry = LogMessage.obtain( msg );
                        retry.retried = true;
                        queue.enqueueFront( retry );
                        Log.d( TAG, "recover enqueue msg success!!!!" );
                    }
                }
            }
        }

        public void quit() {
            messageQueue.quit();
        }

        public boolean isQuit() {
            return messageQueue.isQuit();
        }

        public void resume() {
            messageQueue.resume();
        }

        /**
         * 创建一个输出缓存
         */
        private static BufferedWriter openWriter( String filePath ) {
            // Opens the file in append mode only when no writer is open, and each opening
            // schedules closeWriter flushDelay milliseconds later, so lines written in that window
            // share one writer.
            if ( writer == null ) {
                try {
                    if ( !fileReady ) {
                        createLogFile( filePath, getDateStamp() );
                    }
                    writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream(
                            filePath, true ), "UTF-8" ) );
                    mainHandler.postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            closeWriter();
                        }
                    }, flushDelay );
                } catch ( FileNotFoundException e ) {
                    e.printStackTrace();
                    // When the file cannot be opened the queue is quit, so later messages are
                    // recycled unwritten until resumeLogging resumes it; this call then returns
                    // null.
                    closeWriter();
                    FileLogger.LogLooper.mainLogLooper().quit();
                } catch ( UnsupportedEncodingException e ) {
                    e.printStackTrace();
                }
            }
            return writer;
        }

        private static void closeWriter() {
            if ( writer != null ) {
                try {
                    // Flushing first pushes buffered lines to the file; once writer is null, the
                    // next write opens a new one.
                    writer.flush();
                } catch ( IOException e ) {
                    e.printStackTrace();
                } finally {
                    try {
                        writer.close();
                        writer = null;
                    } catch ( IOException e ) {
                        // ignore resource close exception
                    }
                }
            }
        }

        private static boolean createLogFile( final String filePath, final String date ) {
            boolean res = false;
            File logFile = new File( filePath );
            // An existing path counts as ready only if it is a regular file; a new file first
            // needs its parent directory, and expired files are cleared before the header is
            // written.
            if ( logFile.exists() ) {
                res = logFile.isFile();
            } else if ( ensureDir( logFile.getParentFile() ) ) { //断言父目录创建成功
                try {
                    deleteExpired( filePath, date );
                    res = logFile.createNewFile();
                    if ( res ) {
                        writeHeader( filePath, date );
                    }
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
            return res;
        }

        private static void writeHeader( String filePath, String date ) {
            //添加日志文件头信息
            String versionCode = "0";
            String deviceName = "None";
            String versionName = "0.0";
            try {
                // With no context or a failed lookup, the default values above stay in place.
                if ( appContext != null ) {
                    versionCode = PackageUtil.getVersionCode( appContext );//获取游戏包的版本号
                    versionName = PackageUtil.getVersionName( appContext );//获取游戏包的版本名
                } else {
                    versionCode = "0";
                    versionName = "0.0";
                }
                deviceName = DeviceUtils.getDeviceName();//手机型号
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            StringBuilder headerBuilder = new StringBuilder();
            headerBuilder.append( "************* RiverSDKLog Head ****************\n" )
                    .append( "Date of Log        : " ).append( date ).append( " " ).append( deviceName ).append( "\n" )
                    .append( "Device Manufacturer: " ).append( Build.MANUFACTURER ).append( "\n" )
                    .append( "Device Model       : " ).append( Build.MODEL ).append( "\n" )
                    .append( "Android Version    : " ).append( Build.VERSION.RELEASE ).append( "\n" )
                    .append( "Android SDK        : " ).append( Build.VERSION.SDK_INT ).append( "\n" )
                    .append( "App VersionName    : " ).append( versionName ).append( "\n" )
                    .append( "App VersionCode    : " ).append( versionCode ).append( "\n" )
                    .append( "************* RiverSDKLog Head ****************\n\n" );

            // The header goes through the same writer as log lines, passing null so a failed write
            // is not retried.
            writeToFile( null, filePath, headerBuilder.toString() );
        }

        private static boolean ensureDir( File dirFile ) {
            // True when the path already exists as a directory or mkdirs creates it; a null parent
            // gives false.
            return dirFile != null && ( dirFile.exists() ? dirFile.isDirectory()
                    : dirFile.mkdirs() );
        }

        private static void deleteExpired( String filePath, String date ) {
            // Only names matching the dated prefix pattern are considered; listFiles returns null
            // if the directory cannot be read.
            File[] files = new File( filePath ).getParentFile().listFiles( new FilenameFilter() {
                @Override
                public boolean accept( File dir, String filename ) {
                    return isLogFileName( filename );
                }
            } );
            if ( files != null && files.length > 0 ) {
                SimpleDateFormat sdf = new SimpleDateFormat( "yyyy_MM_dd", Locale.getDefault() );
                try {
                    Date d = sdf.parse( date );
                    final long retainMils = TimeUnit.DAYS.toMillis( RETAIN_DAYS );
                    // The cutoff is the start of today's date minus three days, and both sides are
                    // parsed with the same format and default time zone.
                    final long expiredMils = d.getTime() - retainMils;
                    final int offset = FILE_PREFIX.length() + 1;
                    for ( File file : files ) {
                        String filename = file.getName();
                        // With prefix plus underscore as the offset, a name
                        // "RiverLog_yyyy_MM_dd.log" leaves "yyyy_MM_dd.log", from which
                        // extractDate keeps the date.
                        String time = filename.substring( offset, filename.length() );
                        Date tmpD = sdf.parse( extractDate( time ) );
                        long tmpT = tmpD.getTime();
                        if ( tmpT <= expiredMils ) { // 删除过期文件
                            if ( !file.delete() ) {
                                Log.e( LogHelper.LOG_TAG, LogHelper.class.getSimpleName() + " delete "
                                        + file + " failed!" );
                            }
                        }
                    }
                } catch ( ParseException e ) {
                    // A parse failure ends the pass, leaving any remaining files unchecked.
                    e.printStackTrace();
                }
            }
        }

        private static boolean isLogFileName( String filename ) {
            // Matches the prefix, an underscore, a four-two-two digit date and any suffix, the
            // same shape getLogFilePath builds.
            return filename.matches( "^" + FILE_PREFIX + "_[0-9]{4}_[0-9]{2}_[0-9]{2}.*$" );
        }

        private static String extractDate( String timeText ) {
            String result = "";
            Pattern p = Pattern.compile( "[0-9]{4}_[0-9]{2}_[0-9]{2}" );
            Matcher m = p.matcher( timeText );
            // Returns the first yyyy_MM_dd run, or an empty string if there is none; names passing
            // isLogFileName always contain one.
            if ( m.find() ) {
                result = m.group(); // yyyy_MM_dd
            }
            return result;
        }
    }// LogLooper End

    /**
     * Two queues: frontQueue holds retried lines and is used from the log thread, queue is a
     * blocking queue for everything callers send, and next drains frontQueue first.
     */
    private static class MessageQueue {

        private static final String TAG = "LogMessageQueue";

        final LinkedBlockingQueue<LogMessage> queue;

        final LinkedList<LogMessage> frontQueue;

        /**
         * Set by quit and cleared by resume; while set, both enqueue methods recycle the message
         * and return false.
         */
        private boolean quitting;

        public MessageQueue() {
            queue = new LinkedBlockingQueue<>();
            frontQueue = new LinkedList<>();
        }

        boolean enqueue( LogMessage msg ) {
            boolean res = false;
            if ( quitting ) {
                IllegalStateException e = new IllegalStateException(
                        "sending message to a Handler on a dead thread" );
                Log.w( TAG, e.getMessage(), e );
                msg.recycle();
            } else {
                // The in-use flag keeps one message from being queued twice; obtain clears it when
                // a message leaves the pool.
                if ( msg.isInUse() ) {
                    Log.e( TAG, msg + " This message is already in use." );
                } else {
                    msg.markInUse();
                    res = queue.offer( msg );
                }
            }
            return res;
        }

        @SuppressWarnings("UnusedReturnValue")
        boolean enqueueFront( LogMessage msg ) {
            boolean res = false;
            if ( quitting ) {
                IllegalStateException e = new IllegalStateException(
                        "sending message to a Handler on a dead thread" );
                Log.w( TAG, e.getMessage(), e );
                msg.recycle();
            } else {
                if ( msg.isInUse() ) {
                    Log.e( TAG, msg + " This message is already in use." );
                } else {
                    msg.markInUse();
                    res = frontQueue.offer( msg );
                }
            }
            return res;
        }

        LogMessage next() {
            LogMessage msg = null;
            try {
                // Front messages are served first; otherwise take blocks until a message arrives,
                // and on an exception an empty pooled message is returned.
                if ( !frontQueue.isEmpty() ) {
                    msg = frontQueue.poll();
                } else {
                    msg = queue.take();
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                msg = LogMessage.obtain();
            }
            return msg;
        }

        void quit() {
            synchronized ( this ) {
                // Quitting twice does nothing more; the first call recycles every queued message,
                // so those lines are lost.
                if ( !quitting ) {
                    quitting = true;
                    recycleAll();
                }
            }
        }

        private void recycleAll() {
            while ( !frontQueue.isEmpty() ) {
                LogMessage msg = frontQueue.poll();
                msg.recycle();
            }
            while ( !queue.isEmpty() ) {
                LogMessage msg = queue.poll();
                msg.recycle();
            }
        }

        public boolean isEmpty() {
            // Counts only the main queue, not frontQueue.
            return queue.size() == 0;
        }

        public int count() {
            return queue.size();
        }

        public boolean isQuit() {
            return quitting;
        }

        public void resume() {
            quitting = false;
        }
    } // MessageQueue end

    /**
     * Binds to one LogLooper's queue and wraps text or callbacks into pooled messages for it.
     */
    private static class LogHandler {
        final LogLooper looper;
        final MessageQueue queue;

        public LogHandler() {
            // Reads the calling thread's LogLooper, so it must run on a thread after prepare, as
            // startLogging does.
            this.looper = LogLooper.mainLogLooper();
            queue = looper.messageQueue;
        }

        public LogHandler( LogLooper looper ) {
            this.looper = looper;
            queue = this.looper.messageQueue;
        }

        public final boolean sendMessage( int level, String tag, String msg ) {
            LogMessage logMessage = LogMessage.obtain();
            logMessage.level = level;
            logMessage.tag = tag;
            logMessage.msg = msg;
            return queue.enqueue( logMessage );
        }

        public final boolean sendMessage( LogMessage msg ) {
            // Used to forward parked messages; null gives false without touching the queue.
            return ( null == msg ) ? false : queue.enqueue( msg );
        }

        public final boolean postCallback( Runnable callback ) {
            boolean res;
            if ( callback == null ) {
                res = false;
            } else {
                LogMessage msg = LogMessage.obtain();
                msg.callback = callback;
                res = queue.enqueue( msg );
            }
            return res;
        }
    } // LogHandler end

    /**
     * Messages are pooled in a singly linked free list through next, capped at MAX_POOL_SIZE and
     * guarded by poolLock.
     */
    private static final class LogMessage {

        private static final int MAX_POOL_SIZE = 50;

        private static final Object poolLock = new Object();
        private static LogMessage pool;
        private static int poolSize = 0;

        public int level;
        public String tag;
        public String msg;
        public Object obj;

        public Runnable callback;

        /**
         * Set on the copy queued after a failed write so it is not queued a second time.
         */
        boolean retried;

        int flags;

        static final int FLAG_IN_USE = 1 << 0;

        LogMessage next;

        public static LogMessage obtain() {
            //noinspection UnusedAssignment
            synchronized ( poolLock ) {
                if ( null != pool ) {
                    LogMessage m = pool;
                    // Pops the head of the free list and clears flags so the message can be
                    // enqueued again; an empty pool gives a new object.
                    pool = m.next;
                    m.next = null;
                    m.flags = 0;
                    poolSize--;
                    return m;
                }
            }
            return new LogMessage();
        }

        /**
         * Copies only level, tag, msg and obj; callback and retried start cleared and flags start
         * at zero.
         */
        public static LogMessage obtain(LogMessage msg) {
            LogMessage m = obtain();
            m.level = msg.level;
            m.tag = msg.tag;
            m.msg = msg.msg;
            m.obj = msg.obj;
            return m;
        }

        void recycle() {
            obj = null;
            level = 0;
            tag = null;
            msg = null;
            callback = null;
            retried = false;
            // Fields are cleared first; once the pool holds 50 messages, further ones are not
            // kept, and flags stay set until obtain clears them.
            synchronized ( poolLock ) {
                if ( poolSize < MAX_POOL_SIZE ) {
                    next = pool;
                    pool = this;
                    poolSize++;
                }
            }
        }

        boolean isInUse() {
            return ( flags & FLAG_IN_USE ) == FLAG_IN_USE;
        }

        void markInUse() {
            flags |= FLAG_IN_USE;
        }

        @Override
        public String toString() {
            return "LogMessage{" +
                    "level=" + level +
                    ", tag='" + tag + '\'' +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    } // LogMessage end
}

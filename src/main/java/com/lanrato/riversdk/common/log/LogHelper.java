/*
 * Static logging front end: the level methods and json/xml pass through printLog, where
 * wrapperContent builds a tag, the message text and a "[thread:Class.java] " header from the
 * caller's stack frame. print then splits the text into 4000-character pieces, and printMsg sends
 * each piece to LogcatPrinter while DEBUG is set or to FileLogger otherwise. net and router skip
 * that formatting and go straight to print. DEBUG and LOG_TAG are shared static switches, set by
 * init and setDebugable and read on each call.
 */
package com.lanrato.riversdk.common.log;

import android.content.Context;

import com.lanrato.riversdk.common.log.file.BoxedLogger;
import com.lanrato.riversdk.common.log.file.FileLogger;
import com.lanrato.riversdk.common.log.file.LogcatPrinter;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * SDK 日志调试工具类
 */
@SuppressWarnings("unused")
public final class LogHelper {
    public static final int V = 0x01;
    public static final int D = 0x02;
    public static final int I = 0x03;
    public static final int W = 0x04;
    public static final int E = 0x05;

    /**
     * When non-empty, this replaces every derived or passed tag as the output tag, and the other
     * name then shows only in the header.
     */
    public static String LOG_TAG = "RiverSDKLog";

    private static final String DEFAULT_MESSAGE = "execute";
    private static final String PARAM = "Param";
    private static final String NULL = "null";
    private static final String NULL_TIPS = "Log with null object";
    private static final String SUFFIX = ".java";

    /**
     * Private types past E: printLog boxes JSON through BoxedLogger, while XML takes the default
     * path like the plain levels.
     */
    private static final int JSON = 0x06;
    private static final int XML = 0x07;

    /**
     * Depth of the caller in getStackTrace(): the public level method adds one frame above
     * printLog, so that path uses 5, while printStackTrace calls wrapperContent directly, one
     * frame shallower, so it uses 4; adding or removing a wrapper call shifts these.
     */
    private static final int STACK_TRACE_INDEX_5 = 5;
    private static final int STACK_TRACE_INDEX_4 = 4;

    /**
     * print cuts longer text into pieces of at most this many characters.
     */
    private static final int MAX_LENGTH = 4000;

    /**
     * True sends output to LogcatPrinter, false to FileLogger; printMsg reads it again for each
     * piece.
     */
    private static boolean DEBUG = true;

    /**
     * 日志等级对应的字符，下标为等级减一
     */
    public static final char[] LOGLEVEL = new char[]{'V', 'D', 'I', 'W', 'E'};

    private static final String FILE_SEPARATOR = System.getProperty( "file.separator" );

    public static final String LINE_SEPARATOR = System.getProperty( "line.separator" );

    /**
     * In debug mode the context is not touched; otherwise it must be non-null and the file log
     * thread is started from its application context.
     */
    public static void init( Context context, String tag, boolean isDebug ) {
        LOG_TAG = tag;
        if ( isDebug ) {
            DEBUG = true;
        } else {
            DEBUG = false;
            FileLogger.startLogging( context.getApplicationContext() );
        }
    }

    /**
     * Only flips the switch: after a switch to false, FileLogger.writeLog starts the log thread
     * itself on its first write if it is not yet ready.
     */
    public static void setDebugable( boolean debugable ) {
        DEBUG = debugable;
    }

    //Verbose
    public static void v() {
        printLog( V, null, DEFAULT_MESSAGE );
    }

    public static void v( String msg ) {
        printLog( V, null, msg );
    }

    public static void v( String tag, String msg ) {
        printLog( V, tag, msg );
    }

    /**
     * A single String argument picks the (tag, msg) overload instead; with two or more objects
     * each is printed on its own Param[i] line.
     */
    public static void v( String tag, Object... objects ) {
        printLog( V, tag, objects );
    }

    // Debug
    public static void d() {
        printLog( D, null, DEFAULT_MESSAGE );
    }

    public static void d( String msg ) {
        printLog( D, null, msg );
    }

    public static void d( String tag, String msg ) {
        printLog( D, tag, msg );
    }

    public static void d( String tag, Object... objects ) {
        printLog( D, tag, objects );
    }

    //Information
    public static void i() {
        printLog( I, null, DEFAULT_MESSAGE );
    }

    public static void i( String msg ) {
        printLog( I, null, msg );
    }

    public static void i( String tag, String msg ) {
        printLog( I, tag, msg );
    }

    public static void i( String tag, Object... objects ) {
        printLog( I, tag, objects );
    }

    //Warnning
    public static void w() {
        printLog( W, null, DEFAULT_MESSAGE );
    }

    public static void w( String msg ) {
        printLog( W, null, msg );
    }

    public static void w( String tag, String msg ) {
        printLog( W, tag, msg );
    }

    public static void w( String tag, Object... objects ) {
        printLog( W, tag, objects );
    }

    //Error
    public static void e() {
        printLog( E, null, DEFAULT_MESSAGE );
    }

    public static void e( String msg ) {
        printLog( E, null, msg );
    }

    public static void e( String tag, String msg ) {
        printLog( E, tag, msg );
    }

    public static void e( String tag, Object... objects ) {
        printLog( E, tag, objects );
    }

    //Json
    public static void json( String tag, String json ) {
        printLog( JSON, tag, json );
    }

    //XML
    public static void xml( String tag, String xml ) {
        printLog( XML, tag, xml );
    }

    //Net
    public static void net( int type, String tag, String msg ) {
        // Goes straight to print, so there is no thread and class header and the tag is not
        // replaced by LOG_TAG.
        print( type, tag, msg );
    }

    public static void router( int type, String tag, String msg ) {
        print( type, tag, msg );
    }

    /**
     * Logs the current call stack at D level, but only while DEBUG is set.
     */
    public static void printStackTrace() {
        if ( DEBUG ) {
            //取得当前线程中代表执行栈的对象
            Throwable ex = new Throwable();
            //定义一个字符串来保存堆栈信息
            String stackTrace = "";

            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter( writer );
            ex.printStackTrace( printWriter );
            printWriter.flush();
            stackTrace = writer.toString();
            // Splitting on newline plus tab yields one piece per "at ..." frame after the first
            // line; frames inside LogHelper are dropped so the trace starts at the caller.
            String[] lines = stackTrace.split( "\\n\\t" );
            StringBuilder builder = new StringBuilder();
            builder.append( "\n" );
            for ( String line : lines ) {
                if ( !line.contains( "at " + LogHelper.class.getName() ) ) {
                    builder.append( line ).append( "\n" );
                }
            }
            String[] contents = wrapperContent( STACK_TRACE_INDEX_4, null, builder.toString() );
            String tag = contents[0];
            String msg = contents[1];
            String headString = contents[2];
            // The derived tag goes back through printLog as tagStr, so a second header is added in
            // front: with LOG_TAG set to TAG and a call from Foo on thread main, the text starts
            // with "[main:TAG] [main:Foo.java] ".
            LogHelper.printLog( D, tag, headString + msg );
        }
    }

    private static void printLog( int type, String tagStr, Object... objects ) {
        String[] contents = wrapperContent( STACK_TRACE_INDEX_5, tagStr, objects );
        String tag = contents[0];
        String msg = contents[1];
        String headString = contents[2];

        switch ( type ) {
            case JSON:
                BoxedLogger.logBoxed( tag, msg, headString );
                break;
            default:
                print( type, tag, headString + msg );
                break;
        }
    }

    /**
     * Returns {tag, msg, headString}; an explicit tagStr skips the stack lookup and is used as the
     * class name.
     */
    private static String[] wrapperContent( int stackTraceIndex, String tagStr, Object... objects ) {

        String className;
        String[] classNameInfo;

        if ( StringUtils.isEmpty( tagStr ) ) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            StackTraceElement targetElement = stackTrace[stackTraceIndex];
            className = targetElement.getClassName();
            // Keeps the simple name and folds nested or anonymous classes into their outer file:
            // "com.a.Foo$1" becomes "Foo$1.java", then "Foo.java".
            classNameInfo = className.split( "\\." );
            if ( classNameInfo.length > 0 ) {
                className = classNameInfo[classNameInfo.length - 1] + SUFFIX;
            }

            if ( className.contains( "$" ) ) {
                className = className.split( "\\$" )[0] + SUFFIX;
            }
        } else {
            className = tagStr;
        }

        String tag = StringUtils.isNotEmpty( LOG_TAG ) ? LOG_TAG : className;

        // A null String message arrives as a one-element array and prints as "null"; only a null
        // array itself gives NULL_TIPS.
        String msg = objects == null ? NULL_TIPS : getObjectsString( objects );
        String headString = "[" + Thread.currentThread().getName() + ":" + className + "] ";

        return new String[]{tag, msg, headString};
    }

    /**
     * Two objects a and b give "\nParam[0] = a\nParam[1] = b\n"; one object is printed bare and an
     * empty array gives "null".
     */
    private static String getObjectsString( Object... objects ) {
        if ( objects.length > 1 ) {
            StringBuilder stringBufferBuilder = new StringBuilder();
            stringBufferBuilder.append( "\n" );
            for ( int i = 0; i < objects.length; i++ ) {
                Object object = objects[i];
                stringBufferBuilder.append( PARAM ).append( "[" ).append( i ).append( "]" ).append( " = " ).append( object2String( object ) ).append( "\n" );
            }
            return stringBufferBuilder.toString();
        } else if ( objects.length == 1 ) {
            return object2String( objects[0] );
        } else {
            return NULL;
        }
    }

    private static String object2String( Object object ) {
        if ( object == null ) {
            return NULL;
        }
        if ( object.getClass().isArray() ) {
            return array2String( object );
        }
        return object.toString();
    }

    /**
     * Object[] goes through deepToString so nested arrays print their elements; each primitive
     * array type needs its own cast.
     */
    private static String array2String( Object object ) {
        if ( object instanceof Object[] ) {
            return Arrays.deepToString( (Object[]) object );
        } else if ( object instanceof boolean[] ) {
            return Arrays.toString( (boolean[]) object );
        } else if ( object instanceof byte[] ) {
            return Arrays.toString( (byte[]) object );
        } else if ( object instanceof char[] ) {
            return Arrays.toString( (char[]) object );
        } else if ( object instanceof double[] ) {
            return Arrays.toString( (double[]) object );
        } else if ( object instanceof float[] ) {
            return Arrays.toString( (float[]) object );
        } else if ( object instanceof int[] ) {
            return Arrays.toString( (int[]) object );
        } else if ( object instanceof long[] ) {
            return Arrays.toString( (long[]) object );
        } else if ( object instanceof short[] ) {
            return Arrays.toString( (short[]) object );
        }
        return object + "can't convert to array string!";
    }

    /**
     * 日志过长时按 MAX_LENGTH 分段输出
     */
    private static void print( int level, String tag, String msg ) {
        // For 9500 characters count is 2: pieces 0-4000 and 4000-8000 are printed in the loop,
        // then 8000-9500 after it; text under 4000 characters is printed once.
        int len = msg.length();
        int count = len / MAX_LENGTH;
        int start = 0;
        if ( count > 0 ) {
            for ( int i = 0; i < count; i++ ) {
                printMsg( level, tag, msg.substring( start, start + MAX_LENGTH ) );
                start += MAX_LENGTH;
            }
            printMsg( level, tag, msg.substring( start, len ) );
        } else {
            printMsg( level, tag, msg );
        }
    }

    private static void printMsg( int level, String tag, String msg ) {
        if ( DEBUG ) {
            LogcatPrinter.print( level, tag, msg );
        } else {
            FileLogger.writeLog( level, tag, msg );
        }
    }

    /**
     * 继续打印日志
     */
    public static void resumePrint( Context ctx ) {
        // Only file mode has a queue to resume, and FileLogger restarts it only if it had been
        // quit.
        if ( !DEBUG ) {
            FileLogger.resumeLogging( ctx.getApplicationContext() );
        }
    }
}

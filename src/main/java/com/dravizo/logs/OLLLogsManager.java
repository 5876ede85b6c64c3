package com.dravizo.logs;

public final class OLLLogsManager{

    public interface OLLLogsReceiver{
        void logReceived(LogEntry logEntry);
    }

    public interface OLLLogsPrinter{
        void printLog(LogEntry logEntry);
    }

    /**
     * importanceLevel is the lowest LOGS_VERBOSE_LEVEL at which a category prints. For example,
     * WS_API_CALLS (2) prints only at level 2, while GCM (1) prints at level 1 or 2.
     */
    public static enum LogCategory{
        GCM(OLLLogsManager.VERBOSE_LEVEL_BASIC),
        SCHEDULE_SYNC(OLLLogsManager.VERBOSE_LEVEL_BASIC),
        WS_API_SESSION_CALLS(OLLLogsManager.VERBOSE_LEVEL_BASIC),

        ANALYTICS_AMP(OLLLogsManager.VERBOSE_LEVEL_BASIC),
        ANALYTICS_OLL(OLLLogsManager.VERBOSE_LEVEL_BASIC),
        ANALYTICS_OLL_ADVANCED(OLLLogsManager.VERBOSE_LEVEL_ADVANCED),

        WS_API_CALLS(OLLLogsManager.VERBOSE_LEVEL_ADVANCED),


        SCHEDULE_DB(OLLLogsManager.VERBOSE_LEVEL_BASIC),
        CHAT_BASIC(OLLLogsManager.VERBOSE_LEVEL_BASIC),
        CHAT_ADVANCED(OLLLogsManager.VERBOSE_LEVEL_ADVANCED),

        MISC(OLLLogsManager.VERBOSE_LEVEL_BASIC)

        ;

        public final int importanceLevel;

        private LogCategory(int importanceLevel){
            this.importanceLevel = importanceLevel;
        }
    }

    public static final class LogEntry{

        public final LogCategory logCategory;
        public final long logTime;
        public final String logStr;
        public final boolean isWarning;

        public LogEntry(LogCategory logCategory, long logTime, String logStr, boolean isWarning){
            super();
            this.logCategory = logCategory;
            this.logTime = logTime;
            this.logStr = logStr;
            this.isWarning = isWarning;
        }

    }

    /**
     * When set, this receives every entry whatever the verbose level, including entries that are
     * not printed.
     */
    public static OLLLogsReceiver LOGS_RECEIVER = null;

    public static OLLLogsPrinter LOGS_PRINTER = new OLLLogsPrinter(){

        @Override
        public void printLog(LogEntry logEntry){
            if(logEntry.isWarning){
                System.err.println(logEntry.logStr);
            }
            else{
                System.out.println(logEntry.logStr);
            }


        }
    };

    private static final int VERBOSE_LEVEL_NONE = 0;
    private static final int VERBOSE_LEVEL_BASIC = 1;
    private static final int VERBOSE_LEVEL_ADVANCED = 2;
    /**
     * Starts at 0 (VERBOSE_LEVEL_NONE). At that level nothing is printed, warnings included, and
     * object counting is skipped.
     */
    public static int LOGS_VERBOSE_LEVEL;

    /**
     * Minimalistic log system that allows to log objects constructors and finalize methods calls.
     * This allows to see which ones are not correctly released when the app is running and
     * browsing the app.
     * @param c the class whose constructor was called
     */
    public static void constructorCalled(Class<?> c){
        // Counting is skipped entirely at level NONE, so the counters stay at zero unless logging
        // is enabled.
        if(LOGS_VERBOSE_LEVEL == VERBOSE_LEVEL_NONE){
            return;
        }
        OLLLogsObjectsCounter.constructorCalled(c);
    }


    /**
     * Minimalistic log system that allows to log objects constructors and finalize methods calls.
     * This allows to see which ones are not correctly released when the app is running and
     * browsing the app.
     * @param c the class whose finalize method was called
     */
    public static void finalizeCalled(Class<?> c){
        if(LOGS_VERBOSE_LEVEL == VERBOSE_LEVEL_NONE){
            return;
        }
        OLLLogsObjectsCounter.finalizeCalled(c);
    }


    public static void logPrintln(LogCategory logCategory, String s){

        logPrintln(logCategory, s, false);
    }


    public static void logPrintln(LogCategory logCategory, String s, boolean isWarning){

        // The timestamp is taken here, before the receiver or printer runs, so both see the same
        // logTime.
        LogEntry logEntry = new LogEntry(logCategory,
                System.currentTimeMillis(),
                s,
                isWarning
                );

        // Read into a local so a reassignment of the static field between the null check and the
        // call cannot cause a NullPointerException.
        OLLLogsReceiver logsReceiver = OLLLogsManager.LOGS_RECEIVER;
        if(logsReceiver != null){

            logsReceiver.logReceived(logEntry);
        }

        // A warning prints at any level above NONE even when its category needs a higher level.
        // For example, a WS_API_CALLS warning prints at level 1.
        if((logCategory.importanceLevel <= LOGS_VERBOSE_LEVEL) ||
            (isWarning && LOGS_VERBOSE_LEVEL != VERBOSE_LEVEL_NONE)
        ){
            OLLLogsManager.LOGS_PRINTER.printLog(logEntry);
        }
    }


}

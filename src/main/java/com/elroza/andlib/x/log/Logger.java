package com.elroza.andlib.x.log;

import android.util.Log;

/**
 * Logcat 调试信息输出
 * <p>
 * 支持输出调用位置信息
 */
public final class Logger {

    private static boolean enabled = true;

    private static boolean showLocation = true;

    //默认 TAG
    private static String tag = "Logger";

    /**
     * Threshold: a message is dropped when its level number is above this one, e.g. with W (2)
     * set, I (3), D (4) and V (5) are dropped and E (1) passes. V lets everything through.
     */
    public static Level level = Level.V;

    /** 设置可用性 */
    public static void setEnabled(boolean enabled) {
        // Goes through configure, so this also turns showLocation back on.
        Logger.configure(enabled, Logger.tag);
    }

    /**
     * 错误日志输出
     *
     * @param msg 输出信息
     */
    public static void error(Object msg) {
        error(Logger.tag, msg);
    }

    /**
     * 信息日志输出
     *
     * @param msg 输出信息
     */
    public static void info(Object msg) {
        info(Logger.tag, msg);
    }

    /**
     * 详细日志输出
     *
     * @param msg 输出信息
     */
    public static void verbose(Object msg) {
        verbose(Logger.tag, msg);
    }

    /**
     * 警告日志输出
     *
     * @param msg 输出信息
     */
    public static void warn(Object msg) {
        warn(Logger.tag, msg);
    }

    /** 配置 */
    public static void configure(boolean enabled, String tag) {
        // Always turns location output on; only configureAll can turn it off.
        Logger.configureAll(enabled, tag, true);
    }

    /**
     * 错误日志输出
     *
     * @param tag 标签
     * @param msg 输出信息
     */
    public static void error(String tag, Object msg) {
        Logger.error(tag, msg, null);
    }

    /**
     * 信息日志输出
     *
     * @param tag 标签
     * @param msg 输出信息
     */
    public static void info(String tag, Object msg) {
        Logger.info(tag, msg, null);
    }

    /**
     * 详细日志输出
     *
     * @param tag 标签
     * @param msg 输出信息
     */
    public static void verbose(String tag, Object msg) {
        Logger.verbose(tag, msg, null);
    }

    /**
     * 警告日志输出
     *
     * @param tag 标签
     * @param msg 输出信息
     */
    public static void warn(String tag, Object msg) {
        Logger.warn(tag, msg, null);
    }

    /** 配置 */
    public static void configureAll(boolean enabled, String tag, boolean showLocation) {
        Logger.enabled = enabled;
        // This tag is the one used by all overloads that take no tag argument.
        Logger.tag = tag;
        Logger.showLocation = showLocation;
    }

    /**
     * 错误日志输出
     *
     * @param tag       标签
     * @param msg       输出信息
     * @param throwable 异常堆栈
     */
    public static void error(String tag, Object msg, Throwable throwable) {
        Logger.log(tag, msg, throwable, Level.E);
    }

    /**
     * 信息日志输出
     *
     * @param tag       标签
     * @param msg       输出信息
     * @param throwable 异常堆栈
     */
    public static void info(String tag, Object msg, Throwable throwable) {
        Logger.log(tag, msg, throwable, Level.I);
    }

    /**
     * 详细日志输出
     *
     * @param tag       标签
     * @param msg       输出信息
     * @param throwable 异常堆栈
     */
    public static void verbose(String tag, Object msg, Throwable throwable) {
        Logger.log(tag, msg, throwable, Level.V);
    }

    /**
     * 警告日志输出
     *
     * @param tag       标签
     * @param msg       输出信息
     * @param throwable 异常堆栈
     */
    public static void warn(String tag, Object msg, Throwable throwable) {
        Logger.log(tag, msg, throwable, Level.W);
    }

    /**
     * 调试日志输出
     *
     * @param msg       输出信息
     */
    public static void debug(Object msg) {
        Logger.debug(Logger.tag, msg);
    }

    /**
     * 调试日志输出
     *
     * @param tag 标签
     * @param msg 输出信息
     */
    public static void debug(String tag, Object msg) {
        Logger.debug(tag, msg, null);
    }

    /**
     * 调试日志输出
     *
     * @param tag       标签
     * @param msg       输出信息
     * @param throwable 异常堆栈
     */
    public static void debug(String tag, Object msg, Throwable throwable) {
        Logger.log(tag, msg, throwable, Level.D);
    }

    /**
     * 输出日志
     *
     * @param tag       标签
     * @param msg       输出信息
     * @param throwable 异常堆栈
     * @param level     日志等级
     */
    private static void log(String tag, Object msg, Throwable throwable, Level level) {
        //判断可用性
        if (!enabled)
            return;
        //判断调试信息
        if (msg == null) {
            // A null message logs nothing, even when a throwable is given.
            return;
        }
        //日志级别过低
        if (Logger.level.getLevel() < level.getLevel()) {
            // Larger number means less severe, so anything less severe than the threshold stops
            // here.
            return;
        }
        // 获取调用日志堆栈跟踪
        StackTraceElement element = Logger.findCaller();
        // 判断输出方式
        switch (level) {
            case V:
                // 输出 VERBOSE 日志
                if (showLocation && element != null) {
                    Log.v(tag, "(" + element.getFileName() + ":" + element.getLineNumber() + ") <<<---->>> " + msg.toString(), throwable);
                } else {
                    Log.v(tag, msg.toString(), throwable);
                }
                break;

            case D:
                // 输出 DEBUG 日志
                if (showLocation && element != null) {
                    Log.d(tag, "(" + element.getFileName() + ":" + element.getLineNumber() + ") <<<---->>> " + msg.toString(), throwable);
                } else {
                    Log.d(tag, msg.toString(), throwable);
                }
                break;

            case I:
                // 输出 INFO 日志
                if (showLocation && element != null) {
                    Log.i(tag, "(" + element.getFileName() + ":" + element.getLineNumber() + ") <<<---->>> " + msg.toString(), throwable);
                } else {
                    Log.i(tag, msg.toString(), throwable);
                }
                break;

            case W:
                // 输出 WARNING 日志
                if (showLocation && element != null) {
                    Log.w(tag, "(" + element.getFileName() + ":" + element.getLineNumber() + ") <<<---->>> " + msg.toString(), throwable);
                } else {
                    Log.w(tag, msg.toString(), throwable);
                }
                break;

            case E:
                // 输出 ERROR 日志
                if (showLocation && element != null) {
                    Log.e(tag, "(" + element.getFileName() + ":" + element.getLineNumber() + ") <<<---->>> " + msg.toString(), throwable);
                } else {
                    Log.e(tag, msg.toString(), throwable);
                }
                break;

            // Not reached with the five current levels; a level added later would log as error.
            default:
                // 输出 ERROR 日志
                if (showLocation && element != null) {
                    Log.e(tag, "(" + element.getFileName() + ":" + element.getLineNumber() + ") <<<---->>> " + msg.toString(), throwable);
                } else {
                    Log.e(tag, msg.toString(), throwable);
                }
                break;
        }
    }

    /**
     * 获取调用日志堆栈跟踪
     *
     * @return 调用者的堆栈跟踪元素
     */
    private static StackTraceElement findCaller() {
        //跳过 Logger 自身及 VMStack、Thread 的堆栈帧，返回第一个调用者
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            // Walks from the top of the stack; the first frame that is neither Logger's own nor
            // from VMStack.java or Thread.java is taken as the caller. A wrapper around Logger is
            // therefore reported instead of the wrapper's caller.
            if (element == null) {
                break;
            }
            // Only the exact Logger class name is skipped; Logger$Level frames or a subclass would
            // count as callers. A null class or file name does not cause a skip by itself.
            if ((element.getClassName() == null || !element.getClassName().equals(Logger.class.getName()))
                    && (element.getFileName() == null || (!element.getFileName().equals("VMStack.java")) && (!element.getFileName().equals("Thread.java")))) {
                return element;
            }
        }
        // Null makes log fall back to the plain form without file and line.
        return null;
    }

    /**
     * 日志等级
     */
    public enum Level {
        /**
         * Lower number means more severe; the threshold compare in log depends on this order.
         */
        V(5),//VERBOSE
        D(4),//DEBUG
        I(3),//INFO
        W(2),//WARNING
        E(1);//ERROR

        private int level;

        Level(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }
}

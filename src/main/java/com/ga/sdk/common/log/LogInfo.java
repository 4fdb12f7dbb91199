/*
 * Holds one log record: level, tag, module, message, an optional throwable and a timestamp set by
 * the field constructors. It offers two views, a JSON string and a string map of the kind
 * HttpUtils.format encodes.
 */
package com.ga.sdk.common.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This is a Log defined additional class.
 *
 */
public class LogInfo {

    public static final String L_INFO       = "INFO";
    public static final String L_DEBUG      = "DEBUG";
    public static final String L_WARN       = "WARNING";
    public static final String L_ERROR      = "ERROR";

    private String             level;
    private String             tag;
    private String             mod;
    private String             msg;
    /**
     * Set by both field constructors but read by neither output method.
     */
    private Date               time;
    private Throwable          stack;

    /**
     * Leaves every field null, so getLogParams then maps the four text fields to null and stack to
     * an empty string.
     */
    public LogInfo() { }

    public LogInfo(String level, String tag, String mod, String msg) {
        this.level = level;
        this.tag = tag;
        this.mod = mod;
        this.msg = msg;
        this.stack = null;
        this.time = new Date();
    }

    public LogInfo(String level, String tag, String mod, String msg, Throwable stack) {
        this.level = level;
        this.tag = tag;
        this.mod = mod;
        this.msg = msg;
        this.stack = stack;
        this.time = new Date();
    }

    /**
     * Captures the full printStackTrace output, including causes; expects a non-null throwable,
     * which getLogParams checks first.
     */
    private String parseStack(Throwable stack) {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        stack.printStackTrace(pw);
        String s = sw.toString();
        pw.close();

        return s;
    }


    /**
     * Serializes only level and tag; on any exception it logs and returns an empty string instead
     * of throwing.
     */
    public String toJSON() {

        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("level", this.level);
            json.put("tag", this.tag);
            return json.toString();
        } catch (Exception e) {
            android.util.Log.e("PLAYFUNSDK", "LogInfo toJSON e:" + e.getMessage());
            return "";
        }
    }

    public Map<String, String> getLogParams() {
        Map<String, String> logParam = new HashMap<String, String>();
        logParam.put("level", this.level);
        logParam.put("tag", this.tag);
        logParam.put("mod", this.mod);
        logParam.put("msg", this.msg);
        logParam.put("stack", this.stack == null ? "" : this.parseStack(this.stack));

        return logParam;
    }

}

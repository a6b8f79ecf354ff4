package com.galvavo.lib.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class OneLineFormatter extends Formatter {

    private Date date = new Date();
    private MessageFormat messageFormat;
    private Object args[] = new Object[1];
    private String lineSeparator = System.getProperty("line.separator");

    /**
     * Format the given LogRecord.
     *
     * @param record the log record to be formatted.
     * @return a formatted log record
     */
    @Override
    public String format(LogRecord record) {
        StringBuffer sb = new StringBuffer();

        // Minimize memory allocations here.
        date.setTime(record.getMillis());
        args[0] = date;
        StringBuffer text = new StringBuffer();
        if (messageFormat == null) {
            messageFormat = new MessageFormat("{0,date} {0,time}");
        }
        messageFormat.format(args, text, null);
        sb.append(text.toString());
        sb.append(" ");

        // Display the logger or class and method name
        if (record.getSourceClassName() != null) {
            sb.append(record.getSourceClassName());
        } else {
            sb.append(record.getLoggerName());
        }
        if (record.getSourceMethodName() != null) {
            sb.append(" ");
            sb.append(record.getSourceMethodName());
        }

        int len = 0;
        if ((len = sb.length()) < 100) {
            sb.append("                                                                                          ".substring(0, 100 - len));
        }

        sb.append("\t");
        String message = formatMessage(record);
        // Display the log level
        sb.append(record.getLevel().getLocalizedName());
        sb.append(":");
        if ((len = sb.length()) < (24 + 80 + 1 + 1)) {
            sb.append("                                                                                          ".substring(0, (24 + 80 + 1 + 1) - len));
        }

        sb.append("\t");
        sb.append(message);
        sb.append(lineSeparator);
        if (record.getThrown() != null) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                record.getThrown().printStackTrace(pw);
                pw.close();
                sb.append(sw.toString());
            } catch (Exception ex) {
            }
        }
        return sb.toString();
    }
}

/*
 * Declares logging of messages, lines and exceptions, and closing the logger.
 */
package util;

public interface LoggerInterface {
    void log(String message);
    void logException(Exception e);
    void logLine(String message);
    void message(String message);
    void closeLogger();
}

package com.ga.sdk.common.log;

/**
 * Logging sink with one method per level. Every call carries a tag, a module name mod and a
 * message; the overloads with a Throwable also pass a stack.
 */
public interface ILogger {

    /**
     * debug log
     * @param tag
     * @param mod
     * @param msg
     */
    void d(final String tag, final String mod, final String msg);

    /**
     * Info log
     *
     * @param tag
     * @param mod
     * @param msg
     */
    void i(final String tag, final String mod, final String msg);

    /**
     * warning log
     *
     * @param tag
     * @param mod
     * @param msg
     */
    void w(final String tag, final String mod, final String msg);

    /**
     * warning log
     *
     * @param tag
     * @param mod
     * @param msg
     * @param stack
     */
    void w(final String tag, final String mod, final String msg, final Throwable stack);

    /**
     * exception log
     *
     * @param tag
     * @param mod
     * @param msg
     */
    void e(final String tag, final String mod, final String msg);


    /**
     * exception log
     *
     * @param tag
     * @param mod
     * @param msg
     * @param stack
     */
    void e(final String tag, final String mod, final String msg, final Throwable stack);

    /**
     * destroy
     */
    void destroy();

}

/*
 * One-method contract that ConversionDataSyncer uses to hand raw conversion data to the sender it
 * selected.
 */
package ai.solsavia.code;

public interface ConversionSender {
    void send(Object object);
}

package ai.solsavia.analyse;

/**
 * Both callbacks default to no-ops, so a subclass can override just one of them.
 */
public abstract class InitListener {

    /**
     * Invoked when SDK initialize success
     */
    public void onInitSuccess() {
    }

    /**
     * Invoked when SDK initialize fail, results saved in EmError
     *
     * @param error initialize fail code and message
     */
    public void onInitFailed(EmError error) {
    }
}

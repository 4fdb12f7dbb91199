package ai.solsavia.push

/**
 * Receives push message events. Override the methods of interest; the default
 * implementations do nothing.
 */
open class PushMessageListener {
    /**
     * Fires when a push message is received.
     *
     * @param message The push message `data` object
     */
    open fun onNotificationReceived(message: Map<String, *>?) { }

    /**
     * Fires when a silent push message is received.
     *
     * @param message The event data associated with the received notification
     */
    open fun onSilentNotificationReceived(message: Map<String, *>?) { }

    /**
     * Fires when a push message is clicked.
     *
     * @param message The push message `data` object
     */
    open fun onNotificationClicked(message: Map<String, *>?) { }

    /**
     * Called when the [message] is dismissed.
     *
     * @param message The push message `data` object
     * @param dismissedByUser Indicates whether the cause of the event was related to the user
     */
    open fun onNotificationDismissed(message: Map<String, *>?, dismissedByUser: Boolean) { }

    /**
     * Fires when a custom action of a push message is to be handled.
     *
     * @param message The push message object carrying the action
     */
    open fun handleCustomAction(message: Map<String, *>?) { }
}

// Stand-in for the Pgyer feedback service's PgyFeedbackShakeManager (com.pgyersdk.feedback): the
// shake-to-give-feedback listener. It is never registered here, so there is nothing to remove.
package com.pgyersdk.feedback;

public class PgyFeedbackShakeManager {
    public static void unregister() {
    }
}

/*
 * Forwards a received push to analytics as push_receive, with the title as label and the body as
 * detail.
 */
package events

import analytics.AnswerAnalytics

/** A push message as received: its title and body. */
class PushEvent(val title: String, val body: String)

/** Reports app events to analytics. */
object EventReporter {
    fun report(event: PushEvent) {
        AnswerAnalytics.logEvent("push_receive", label = event.title, detail = event.body)
    }
}

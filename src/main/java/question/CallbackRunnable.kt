/*
 * A posted runnable: mode 0 calls onCardUnlocked on the controller, and any other mode calls
 * onPageLoaded.
 */
package question

class CallbackRunnable(
    val host: QuestionWebController,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> host.onCardUnlocked()
            else -> host.onPageLoaded()
        }
    }
}

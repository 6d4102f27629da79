/*
 * A posted runnable that hands a height to the controller's onWebViewHeight.
 */
package question

class HeightRunnable(
    val host: QuestionWebController,
    val height: Float
) : Runnable {
    override fun run() {
        host.onWebViewHeight(height)
    }
}

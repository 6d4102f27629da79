/*
 * Receives the final outcome of the post-login sequence run by LoginFlow.
 */
package login

/**
 * 异步回调接口
 */
interface FlowCallback {
    fun onSuccess()
    fun onFailure()
}

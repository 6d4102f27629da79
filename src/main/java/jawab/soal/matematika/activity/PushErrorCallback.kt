/*
 * Reports any push error as a fixed failure toast, ignoring the Throwable itself.
 */
package jawab.soal.matematika.activity

import com.evlazo.common.ToastUtils

object PushErrorCallback : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        ToastUtils.showShortTextToast("push失败, 请检查网络")
    }
}

/*
 * Turns a push response into a toast: success text when isSuccess holds, otherwise the same
 * failure text the error callback shows.
 */
package jawab.soal.matematika.activity

import com.evlazo.common.BaseModel
import com.evlazo.common.ToastUtils

object PushResultCallback : (BaseModel<String>) -> Unit {
    override fun invoke(it: BaseModel<String>) {
        if (it.isSuccess()) {
            ToastUtils.showShortTextToast("push成功")
        } else {
            ToastUtils.showShortTextToast("push失败, 请检查网络")
        }
    }
}

/*
 * A singleton callback that takes any BaseModel and does nothing with it.
 */
package app.api

import com.evlazo.common.BaseModel

object BaseModelIgnoreHandler : (BaseModel<*>) -> Unit {

    override fun invoke(model: BaseModel<*>) {
        // 忽略
    }
}

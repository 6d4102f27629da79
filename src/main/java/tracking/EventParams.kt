/*
 * Builds the label and detail map that invite-dialog events share.
 */
package tracking

/** The values every invite-dialog event carries, by name. */
object EventParams {
    fun common(): Map<String, String?> = mapOf("label" to InviteEventParams.label(), "detail" to InviteEventParams.detail())
}

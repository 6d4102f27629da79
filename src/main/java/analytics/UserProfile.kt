/*
 * Holds the fallback user attributes; isVip and group can be changed later.
 */
package analytics

class UserProfile(
    val grade: String,
    val identity: String,
    val country: String,
    val inviter: String,
    var isVip: String? = null,
    var group: String? = null
)

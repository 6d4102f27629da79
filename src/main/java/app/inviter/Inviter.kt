package app.inviter

/**
 * Every field has a default, so an instance can be built with no arguments.
 */
data class Inviter (
    @k8.b("inviterId")
    var inviterId: String? = null,
    @k8.b("inviterCountry")
    var inviterCountry: String? = null,
    @k8.b("inviterRewardN1")
    var inviterRewardN1: Int = 0,
    @k8.b("inviterRewardN2")
    var inviterRewardN2: Int = 0,
    @k8.b("inviterRewardN3")
    var inviterRewardN3: Int = 0
)

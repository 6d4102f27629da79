package app.remoteconfig

/**
 * Called once through RemoteConfigHolder's lazy delegate; each direct call repeats the lookup.
 */
object ConfigInstanceProvider : () -> b8.f {
    override fun invoke(): b8.f =
        s5.f.d().b(b8.o_2::class.java).b("firebase")
}

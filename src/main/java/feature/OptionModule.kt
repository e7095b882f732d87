package feature

/** A module that MainApplication finds through ServiceLoader and sets up at start. */
interface OptionModule {
    val name: String

    fun setup()
}

package core

import feature.OptionModule

/** Keeps the modules whose name is not blank; moduleKey and moduleLabel tell modules apart. */
class ModuleLambdas(private val id: Int) : (OptionModule) -> Boolean {
    override fun invoke(module: OptionModule): Boolean = module.name.isNotBlank()

    companion object {
        @JvmField
        val moduleKey: (OptionModule) -> Any = { it.javaClass }

        @JvmField
        val moduleLabel: (OptionModule) -> CharSequence = { it.javaClass.name }
    }
}

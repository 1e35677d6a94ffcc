package tv.aldezo.fin.ui.wifi

// Content type for list items: every item shares the same (null) type.
class NoContentType : (Any?) -> Nothing? {
    /**
     * Every item gets a null type, so any item can reuse another's composition.
     */
    override fun invoke(item: Any?): Nothing? = null
}

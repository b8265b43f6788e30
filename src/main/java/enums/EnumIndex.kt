package enums

/** Enum values arrive unboxed: 0 means none, otherwise the ordinal plus one. */
object EnumIndex {
    /**
     * For example, 3 gives ordinal 2; 0 gives -1, which matches no constant.
     */
    fun ordinalOf(value: Int) = value - 1
}

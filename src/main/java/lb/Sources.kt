package lb

object Sources {
    /** A phone credential: the verification id with the code sent for it. */
    fun create(verificationId: String?, code: String?): Source = Store(verificationId, null, code)
}

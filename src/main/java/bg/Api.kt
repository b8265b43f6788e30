/*
 * Phone assertion carrying a verification id and a code, either of which may be null.
 */
package bg

interface Api {
    class PhoneAssertion(val verificationId: String?, val code: String?)
}

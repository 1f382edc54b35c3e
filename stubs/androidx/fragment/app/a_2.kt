/*
 * Stand-in for the string join that S3Client calls by this name: b(a, b) is a followed by b.
 */
package androidx.fragment.app

object a_2 {
    @JvmStatic
    fun b(a: String, b: String) = a + b
}

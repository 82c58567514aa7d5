/*
 * Content-type function that returns null for every item index.
 */
package ir.syvavio.antitheft.app.feature.remote.ui

object RemotesDefaultContentType : Function1<Int, Nothing?> {
    override fun invoke(item: Int): Nothing? = null
}

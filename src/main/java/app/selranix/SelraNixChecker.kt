package app.selranix

/**
 * One-method contract for the zero-rating check; callers depend only on this.
 */
interface SelraNixChecker {
    suspend fun fetchSelraNixStatus(): Boolean
}

package app.selranix;

/**
 * One-method contract for the zero-rating check; callers depend only on this.
 */
public interface SelraNixChecker {
    Object fetchSelraNixStatus(l9.d_2 continuation);
}

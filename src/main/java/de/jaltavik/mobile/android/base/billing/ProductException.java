/*
 * Checked exception carrying a BillingResult built from an error code and message, with an
 * optional chained cause.
 */
package de.jaltavik.mobile.android.base.billing;

public final class ProductException extends Exception {

    BillingResult errorInfo;

    private ProductException(BillingResult pErrorInfo) {
		this(pErrorInfo, null);
	}

    public ProductException(int pErrorCode, String pErrorMessage) {
		this(new BillingResult(pErrorCode, pErrorMessage));
	}

    /**
     * Every constructor ends here, so errorInfo is always set and the exception message is the
     * result's message field.
     */
    private ProductException(BillingResult pErrorInfo, Exception pException) {
		super(pErrorInfo.message, pException);
		errorInfo = pErrorInfo;
	}

    public ProductException(int pErrorCode, String pErrorMessage, Exception pException) {
		this(new BillingResult(pErrorCode, pErrorMessage), pException);
	}
}

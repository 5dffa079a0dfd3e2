/*
 * Business exception for e-commerce invoicing errors, built from a message alone.
 */
package kd.scm.pur.common.ecinvoice.exception;

import kd.bos.exception.KDBizException;

/**
 * 电商开票异常
 */
public class KDEcInvoiceException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public KDEcInvoiceException(String message) {
        super(message);
    }
}

/*
 * The contract each validator meets: test a string, and describe the failure.
 */
package com.ixnovo.extra.utils.zvalidations.validations;

public interface Validation {
    public boolean isValid(String subject);
    public String getErrorMessage();
}

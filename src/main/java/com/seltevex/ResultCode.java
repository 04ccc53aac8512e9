package com.seltevex;

/**
 * Outcome of starting a data request.
 */
public enum ResultCode {
    /**
     * The only outcome: starting a request reports no failure code.
     */
    SUCCESS
}

package com.hp.concl.common;

/**
 *
 * Indicate something is wrong in the configuration data
 *
 */
public class DRCorruptConfigurationException extends Exception {
    /**
     * Checked exception, so every caller that reads configuration must declare or handle it.
     */
    public DRCorruptConfigurationException(String msg) {
        super(msg);
    }
}

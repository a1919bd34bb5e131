/*
 * Shared state for click listeners that drop clicks arriving too soon after the last accepted one.
 */
package com.sylevel.billing.ui.controls;

abstract class AbstractMissClickPreventionListener {

    final long m_thresholdMillis;
    long m_lastClickTime = 0;

    AbstractMissClickPreventionListener(int thresholdMillis) {
        m_thresholdMillis = thresholdMillis;
    }
}

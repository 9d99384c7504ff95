/*
 * Adds a contact-service notice to the resupply success, failure and cancel outcomes.
 */
package com.lanrato.riversdk.core.resupply.callback;

public interface ResupplyContactCallback<T> extends ResupplyCallback<T> {
    void onContactService();
}

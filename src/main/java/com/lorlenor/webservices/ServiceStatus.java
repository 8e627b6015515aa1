/*
 * Callback pair a caller implements to receive a request's success or failure.
 */
package com.lorlenor.webservices;

public abstract class ServiceStatus {

    public abstract void onSuccess(Object response);
    public abstract void onFailed(Object response);

}

// Plain stand-in for the MobSDK operation callback (sharing service).
package com.mob;

public abstract class OperationCallback<T> {

    public abstract void onComplete(T result);

    public abstract void onFailure(Throwable error);
}

/*
 * Serializable base for protocol responses, each returning its own broadcast action string.
 */
package com.elnevan.android.taxi.passenger.entity.protocl;

import java.io.Serializable;

public abstract class BaseResponse implements Serializable{

    public abstract String getBrocastAction();
}

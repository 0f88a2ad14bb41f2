/*
 * Marker type that views must implement to be attached to a presenter.
 */
package com.belnetia.control.base.activity;

public interface IMvpView {
}

/*
 * Declares no methods, so implementing it only marks a class with this type.
 */
package com.tormetra.android.ledu.gamesdk.api;

public interface OnWxLoginListener {
}

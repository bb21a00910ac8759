/*
 * Serializable base class that entity types like LeduOrderInfo extend.
 */
package com.tormetra.android.ledu.gamesdk.entity;

import java.io.Serializable;

public class LeduBaseEntity implements Serializable {

    private static final long serialVersionUID = -7991302046674028435L;
    
}

/*
 * Result bean splitting version identifiers into two sets, readConfirmed and wereNotReadConfirmed;
 * both start null, and nothing in this class keeps an identifier out of both.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListVersionsReadConfirmationRetJson extends BaseJson
{

    private Set<String> readConfirmed;
    private Set<String> wereNotReadConfirmed;


    public Set<String> getReadConfirmed() {
        return readConfirmed;
    }

    public void setReadConfirmed(Set<String> readConfirmed) {
        this.readConfirmed = readConfirmed;
    }

    public Set<String> getWereNotReadConfirmed() {
        return wereNotReadConfirmed;
    }

    public void setWereNotReadConfirmed(Set<String> wereNotReadConfirmed) {
        this.wereNotReadConfirmed = wereNotReadConfirmed;
    }
}

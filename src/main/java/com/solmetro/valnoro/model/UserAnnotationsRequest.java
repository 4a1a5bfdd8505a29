/*
 * Request body listing the user addresses whose annotations should be downloaded.
 */
package com.solmetro.valnoro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UserAnnotationsRequest extends BaseModel {

    @JsonProperty
    private List<String> userAddressesAnnotationsToDownload;

    /**
     * Stores the given list reference as is; a null list stays null.
     */
    public UserAnnotationsRequest(List<String> userAddresses) {
        this.userAddressesAnnotationsToDownload  = userAddresses;
    }

}

package com.solmetro.valnoro.watchdoxapi.impl;

import com.solmetro.valnoro.model.BaseModel;

import java.io.Serializable;
import java.security.cert.Certificate;

/**
 * Entity represents the rms server unique identity, it is the combination of server base url and
 * the server certificate
 */
public class ServerIdentity extends BaseModel implements Serializable {
    /**
     * A fixed value keeps earlier serialized instances readable after class changes, as long as it
     * is not altered.
     */
    private static final long serialVersionUID = 2461660169443089968L;
    /**
     * The rms server base url.
     */
    private String mServerBaseUrl;

    /**
     * The rms server certificate object
     */
    private Certificate mCertificate;

    /**
     * Instantiates a new Server identity.
     *
     * @param aServerBaseUrl  Server base url
     * @param aCertificate Certificate for the rms server.
     */
    public ServerIdentity(String aServerBaseUrl, Certificate aCertificate) {
        // Both values are set only here, since the class has no setters. The identity is the pair
        // of URL and certificate.
        mServerBaseUrl = aServerBaseUrl;
        mCertificate = aCertificate;
    }

    /**
     * Gets certificate.
     *
     * @return the certificate
     */
    public Certificate getCertificate() {
        return mCertificate;
    }

    /**
     * Gets server base url.
     *
     * @return the server base url
     */
    public String getServerBaseUrl() {
        return mServerBaseUrl;
    }
}

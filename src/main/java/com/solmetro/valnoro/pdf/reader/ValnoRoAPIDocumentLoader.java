/*
 * Declares the loader operations: creating a temporary file from a source file, reading the
 * DocumentInfo of a document file, and building a UserLicense from a key string and a private RSA
 * key password.
 */
package com.solmetro.valnoro.pdf.reader;

import com.solmetro.valnoro.model.UserLicense;
import com.solmetro.valnoro.sealer.DocumentInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public interface ValnoRoAPIDocumentLoader {

    public File createTmpFile(File sourceFile) throws IOException;
	public DocumentInfo getDocumentInfo(File document) throws FileNotFoundException, IOException;
	/**
	 * Callers must handle XML, key-spec and general security failures as well as I/O.
	 */
	public UserLicense generateUserLicenseForKey(String key,String privateRSAkeyPassword) 
			throws NoSuchAlgorithmException, InvalidKeySpecException, XPathExpressionException, 
			IOException, SAXException, GeneralSecurityException;
}

/*
 * Serializable description of a file to be created: its full and short names, destination folder
 * and room, and the type chosen in NewFileDialog.
 */
package com.solmetro.valnoro.model;

import com.solmetro.valnoro.dialog.NewFileDialog;

import java.io.Serializable;

public class NewFileInfo implements Serializable
{
    private static final long serialVersionUID = -1381246828557958879L;

    public String					newFileFullName;
    public String					newFileName;
    public String					destinationFolder;
    public String					destinationRoom;
    public NewFileDialog.NewFileType	newFileType;

    /**
     * PRESENTATION maps to .pptx, SPREADSHEET to .xlsx, and every other type to .docx. A null
     * newFileType throws NullPointerException at the switch.
     */
    public String getExtension(){
    	switch (newFileType) {
			case PRESENTATION: return ".pptx";
			case SPREADSHEET: return ".xlsx";
			default: return ".docx";
		}

	}
}

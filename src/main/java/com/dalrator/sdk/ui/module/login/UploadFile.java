/*
 * Holds one file part for an upload request (a form field name plus a local path) and builds such
 * parts from a list of path strings.
 */
package com.dalrator.sdk.ui.module.login;

import java.util.ArrayList;
import java.util.List;

public class UploadFile {
    public String fileName;

    public String filePath;

    public static List getUploadFiles(List fileUrlList) {
        if (fileUrlList == null || fileUrlList.size() == 0)
            return null;
        List files = new ArrayList();
        int fileSize = fileUrlList.size();
        String fileName = "images[]";
        // A single path gets the field name images and several get images[]; a null or empty list
        // returns null rather than an empty list.
        if (fileSize == 1)
            fileName = "images";
        for (int i = 0; i != fileSize; ++i) {
            UploadFile uploadFile = new UploadFile();
            uploadFile.fileName = fileName;
            uploadFile.filePath = ((String) (String) fileUrlList.get(i));

            files.add(uploadFile);
        }
        return files;
    }
}
